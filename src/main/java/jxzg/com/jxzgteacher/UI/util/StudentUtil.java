/*
 * Supplies the students of one class. They are reloaded through MainService when UpTimeDao's last
 * recorded load for this user and class is older than three hours; otherwise the rows StudentDao
 * stored are read. A non-empty response first replaces the class's stored rows, saves the raw JSON
 * and records the time, and only then is it parsed into StudentVo objects. The database and time
 * record are therefore updated even when parsing fails afterwards.
 */
package jxzg.com.jxzgteacher.UI.util;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jxzg.com.jxzgteacher.Dao.impl.StudentDao;
import jxzg.com.jxzgteacher.Dao.impl.UpTimeDao;
import jxzg.com.jxzgteacher.Service.MainService;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.utils.NetWorkUtils;
import jxzg.com.jxzgteacher.vo.StudentVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentUtil {
	private static final String TAG="StudentUtil";
    //保存班级成员信息 查询时间
    private static final Long DATE_180=10800000L;

	public static List<StudentVo> getStuList(Context context, MyApp myApp,
			String cid) {
		List<StudentVo> studentVoList=new ArrayList<StudentVo>();
		String uid=myApp.getUsid();
    	UpTimeDao upTimeDao=new UpTimeDao(context);
    	// The load time is kept per user and class, so each class ages on its own.
    	long stuDate=upTimeDao.getTime(uid, cid);
    	long nowDate=System.currentTimeMillis();
		// 10800000 ms is 3 × 60 × 60 × 1000, or three hours; a load two hours old therefore skips
		// the network.
		if(nowDate-stuDate>DATE_180){
			studentVoList.addAll(getStuByURL(context,myApp,cid));
		}
		// The stored rows also stand in when a reload brings none, as without a network.
		if(studentVoList.isEmpty()){
			StudentDao studentDao=new StudentDao(context);
			// Stored rows are looked up by class id; their column names differ from the JSON keys,
			// for example the ic column fills icID.
			List<ContentValues> stuValues=studentDao.getStudents(cid);
			if(stuValues!=null&&stuValues.size()>0){
				for (ContentValues contentValues : stuValues) {
					StudentVo studentVo=new StudentVo();
	                studentVo.setPid((String) contentValues.get("pid"));
	                studentVo.setCid((String) contentValues.get("cid"));
	                studentVo.setName((String) contentValues.get("name"));
	                studentVo.setXh((String) contentValues.get("xh"));
	                studentVo.setUname((String) contentValues.get("uname"));
	                studentVo.setTel((String) contentValues.get("tel"));
	                studentVo.setSid((String) contentValues.get("sid"));
	                studentVo.setNtp((String) contentValues.get("ntp"));
	                studentVo.setIcID((String) contentValues.get("ic"));
	                studentVo.setFacepic((String) contentValues.get("facepic"));
	                studentVoList.add(studentVo);
				}
            }
		}
		return studentVoList;
	}
	private static List<StudentVo> getStuByURL(Context context, MyApp myApp,
			String cid) {
		String returnStudentPower="";
		//判断网络情况
        if (NetWorkUtils.isNetworkAvailable(context.
                getApplicationContext())) {
			// With no network the string stays empty, so nothing is written and getStuList falls
			// back to the stored rows.
			returnStudentPower= MainService.getClass_student(cid);
        }
		return getStuListByData(context,myApp,returnStudentPower,cid);
	}

	private static List<StudentVo> getStuListByData(Context context,
			MyApp myApp, String returnStudentPower, String cid) {
		List<StudentVo> list=new ArrayList<StudentVo>();
		StudentDao studentDao=new StudentDao(context);
        // An empty response skips every write, keeping the old rows and the old time, so the next
        // call tries again.
        if (!returnStudentPower.equals("") && returnStudentPower.length()>0){
            String uid=myApp.getUsid();
            // The class's old rows are deleted before saving, so a reload replaces them instead of
            // adding to them.
            studentDao.deleteStu(new String[]{cid});
            studentDao.save(returnStudentPower);
            UpTimeDao upTimeDao=new UpTimeDao(context);
            // The time is recorded before parsing, so the three-hour window restarts even if the
            // JSON below fails to parse.
            upTimeDao.saveOrUpdate(uid, cid, System.currentTimeMillis());
            try {
                // Each array element is one student object, with some keys in Chinese as the
                // server sends them.
                JSONArray jsonArray = new JSONArray(returnStudentPower);
                if(jsonArray!=null&&jsonArray.length()>0){
                    for(int i=0;i<jsonArray.length();i++){
                    	JSONObject jsonObject=jsonArray.getJSONObject(i);
                    	StudentVo studentVo=new StudentVo();
                        studentVo.setPid(jsonObject.getString("pid"));
                        studentVo.setCid(jsonObject.getString("cid"));
                        studentVo.setName(jsonObject.getString("名字"));
                        studentVo.setXh(jsonObject.getString("学号"));
                        studentVo.setUname(jsonObject.getString("号码"));
                        studentVo.setTel(jsonObject.getString("号码"));
                        studentVo.setSid(jsonObject.getString("sid"));
                        studentVo.setNtp(jsonObject.getString("ntp"));
                        studentVo.setIcID(jsonObject.getString("IC卡"));
                        studentVo.setFacepic(jsonObject.getString("facepic"));
                        list.add(studentVo);
                    }
                }
            } catch (JSONException e) {
                // On a JSON error the list holds the students read before the failing element,
                // while the database already holds the new data.
                e.printStackTrace();
            }
		}
		return list;
	}

}
