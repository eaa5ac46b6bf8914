/*
 * Supplies the teacher's class list. It is served from the map cached in MyApp and refreshed
 * through MainService when that cache is empty or stale. getClassList chooses between the cache
 * and a reload. getClassByURL copies the login fields from MyApp into static fields and fetches
 * the raw JSON only when a network is available. getClassListByData parses that JSON and writes
 * the classes, their joined ids, the id list and the load time back into MyApp.
 */
package jxzg.com.jxzgteacher.UI.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxzg.com.jxzgteacher.Service.MainService;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.utils.NetWorkUtils;
import jxzg.com.jxzgteacher.vo.ClassVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassUtil {
	private static final String TAG="ClassUtil";
    //过期时间
    private static final Long DATE_30=1800000L;
    /**
     * These static request fields are refilled by getMyApp just before every fetch, so each
     * request uses the values MyApp holds at that moment.
     */
    private static String uid;
    private static String cid;
    private static String power;
    private static String gid;
    private static String sid;
	

	/**
	 * Returns the cached classes if loaded within the last 1800000 ms (30 minutes), else reloads
	 * them; the cached ones are also returned when the reload brings none, and an empty list only
	 * when no network is available and nothing is cached.
	 */
	public static List<ClassVo> getClassList(Context context,
			MyApp myApp) {
		List<ClassVo> list=new ArrayList<ClassVo>();
		Map<String, ClassVo> clsMap=myApp.getClasses();
		if(clsMap!=null&&clsMap.size()>0){
			long clsDate;
			// A missing load time counts as 0, so the age check below always sees the cache as
			// stale and reloads.
			if(myApp.getClsDate()==null){
				clsDate=0l;
			}else{
				clsDate=myApp.getClsDate();
			}
			long nowDate=System.currentTimeMillis();
			// For example, a cache loaded 2000000 ms ago exceeds 1800000 and is reloaded, while
			// one loaded 1000000 ms ago is returned as is.
			if(nowDate-clsDate>DATE_30){
				list.addAll(getClassByURL(context,myApp));
			}
			if(list.isEmpty()){
				for (Map.Entry<String, ClassVo> entry : clsMap.entrySet()) {
					list.add(entry.getValue());
				}
			}
		}else {
			list.addAll(getClassByURL(context,myApp));
		}
		return list;
	}

	private static List<ClassVo> getClassByURL(Context context,
			MyApp myApp) {
		String returnClassPower="";
		// Must run before the MainService call so uid, power, cid, gid and sid are current.
		getMyApp(myApp);
        //判断网络情况
        if (NetWorkUtils.isNetworkAvailable(context.
                getApplicationContext())) {
        	// Without a network returnClassPower stays empty, and the parser then returns an empty
        	// list without touching MyApp.
        	returnClassPower= MainService.getClassandnum(uid, power, cid, gid, sid);
        }
        return getClassListByData(returnClassPower,myApp);
	}

	 //把数据转化成List
    private static List<ClassVo> getClassListByData(String returnClassPower,MyApp myApp){
        List<ClassVo> list=new ArrayList<ClassVo>();
        if (returnClassPower!=null && returnClassPower.length()>0){
            try {
                JSONArray jsonArr=new JSONArray(returnClassPower);
                // The response is a two-element array: the first holds an object carrying inputL,
                // and the second holds the class objects.
                myApp.setInputL( jsonArr.getJSONArray(0).getJSONObject(0).getInt("inputL"));
                JSONArray clsarr = jsonArr.getJSONArray(1);
                String idStr="";
                ArrayList<String> clsIdArr=new ArrayList<String>();
                // An empty class array leaves the MyApp cache and its load time unchanged, so the
                // cached classes stay in use.
                if (clsarr != null && clsarr.length()>0) {
                    Map<String, ClassVo> clsMap=new HashMap<String,ClassVo>();
                    for(int i=0;i<clsarr.length();i++){
                        JSONObject clsObject = clsarr.getJSONObject(i);
                        String id=clsObject.getString("id");
                        ClassVo classVo=new ClassVo();
                        classVo.setCid(id);
                        classVo.setmName(clsObject.getString("名字"));
                        classVo.setSid(clsObject.getString("sid"));
                        classVo.setBzr(clsObject.getString("班主任"));
                        classVo.setKbrq(clsObject.getString("开班时间"));
                        classVo.setXz(clsObject.getString("学制"));
                        clsMap.put(id, classVo);
                        list.add(classVo);
                        clsIdArr.add(id);
                        // A comma is added before every id except the first, so ids "3" and "7"
                        // join as "3,7".
                        if(i>0){
                            idStr=idStr+",";
                        }
                        idStr=idStr+id;
                    }
                    // The cache is replaced as a whole rather than merged, and a duplicate id
                    // keeps only its last class in the map but appears twice in the list and id
                    // string.
                    myApp.setClasses(clsMap);
                    myApp.setClassIDStr(idStr);
                    myApp.setClassIDArray(clsIdArr);
                    // The load time is stamped only after a non-empty parse, which restarts the
                    // 30-minute window used by getClassList.
                    myApp.setClsDate(System.currentTimeMillis());
                }
            } catch (JSONException e) {
            	// On a parse error mid-loop, the returned list keeps the classes read so far, but
            	// MyApp's cache and load time are left as before.
            	Log.d(TAG, "JSON异常");
            }
        }
        return list;
    }

	/**
	 * Reads the current user's identifiers from MyApp into the static fields used by
	 * getClassByURL.
	 */
	private static void getMyApp(MyApp myApp) {
		uid=myApp.getUsid();
		cid=myApp.getCid();
		power=myApp.get权限();
		gid=myApp.getGid();
		sid=myApp.getSid();
	}
}
