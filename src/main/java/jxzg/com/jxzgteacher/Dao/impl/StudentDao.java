/*
 * Keeps student records in the student table and reads them back by class id. Lookups and deletes
 * take either one class id or an array of ids. The array forms build an IN clause with one ? per
 * id, so the ids are bound as arguments rather than spliced into the SQL. getStudentVos maps the
 * raw rows into StudentVo objects, and save parses a JSON array from the server into a batch
 * insert.
 */
package jxzg.com.jxzgteacher.Dao.impl;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jxzg.com.jxzgteacher.Dao.BaseDao;
import jxzg.com.jxzgteacher.vo.StudentVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentDao extends BaseDao {

    public StudentDao(Context context) {
        super(context);
    }

    /**
     * 根据班级ID查询家长的数量
     */
    public long getStuCount(String[] ids){
        // Null or empty ids give 0 without touching the database.
        long count = 0;
        if(ids!=null && ids.length>0){
            int len = ids.length;
            StringBuilder sb = new StringBuilder("select count(*) from student where cid in (");
            // For ids {"3","7"} the loop yields "cid in (?,?)", matching the two bound arguments.
            for(int i=0;i<len;i++){
                if(i>0)sb.append(",");
                sb.append("?");
            }
            sb.append(")");
            count = getCount(sb.toString(), ids);
        }
        return count;
    }

    /**
     * 根据班级ID查询家长信息
     */
    public List<ContentValues> getStudents(String[] ids){
        // Stays null when ids is null or empty, so callers must handle a null list rather than an
        // empty one.
        List<ContentValues> list = null;
        if(ids!=null && ids.length>0){
            int len = ids.length;
            StringBuilder sb = new StringBuilder("select * from student where cid in (");
            for(int i=0;i<len;i++){
                if(i>0)sb.append(",");
                sb.append("?");
            }
            sb.append(")");
            list = getList(sb.toString(),ids);
        }
        return list;
    }

    /**
     * Returns null, not an empty list, when ids is empty or the query gives no rows, because
     * valuesToVo maps both cases to null.
     */
    public List<StudentVo> getStudentVos(String[] ids){
        List<ContentValues> list = getStudents(ids);
        return valuesToVo(list);
    }

    public List<ContentValues> getStudents(String id){
        List<ContentValues> list = null;
        // A null or empty id skips the query and leaves the result null.
        if(id!=null && id.length()>0){
            String sql = "select * from student where cid = ?";
            list = getList(sql,new String[]{id});
        }
        return list;
    }

    public List<StudentVo> getStudentVos(String id){
        List<ContentValues> list = getStudents(id);
        return valuesToVo(list);
    }


    public void save(String studentsStr){
        List<ContentValues> cvList = new ArrayList<>();
            try{
                JSONArray array = new JSONArray(studentsStr);
                if(array!=null && !array.equals("")){
                    for(int i=0;i<array.length();i++){
                        JSONObject stuobj = array.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("pid",stuobj.getString("pid"));
                        // uname and tel both take the same 号码 value, so the two columns hold
                        // identical text for every row saved here.
                        cv.put("uname",stuobj.getString("号码"));
                        cv.put("name",stuobj.getString("名字"));
                        cv.put("tel",stuobj.getString("号码"));
                        cv.put("sid",stuobj.getString("sid"));
                        cv.put("cid", stuobj.getString("cid"));
                        cv.put("ntp",stuobj.getString("ntp"));
                        cv.put("xh", stuobj.getString("学号"));
                        cv.put("ic",stuobj.getString("IC卡"));
                        cv.put("facepic",stuobj.getString("facepic"));
                        //把要记录到数据库的数据存到list里
                        cvList.add(cv);
                    }
                }
                // Parsing stops at the first bad element and the catch skips this call, so a
                // malformed array saves no rows at all.
                save("student",cvList);
            }catch(JSONException e){
                e.printStackTrace();
            }

    }


    /**
     * 删除指定班级下的记录
     */
    public void deleteStu(String[] ids){
        if(ids!=null && ids.length>0){
            int len = ids.length;
            StringBuilder where = new StringBuilder("cid in (");
            // Builds the same one-placeholder-per-id list as the queries, so the ids are passed to
            // delete as bound arguments.
            for(int i=0;i<len;i++){
                if(i>0)where.append(",");
                where.append("?");
            }
            where.append(")");
            delete("student",where.toString(), ids);
        }
    }

    public void deleteStu(String id){
        if(id!=null && id.length()>0){
            String where = "cid = ?";
            delete("student", where, new String[]{id});
        }
    }

    /**
     * Copies the ten columns by name. Each must be stored as text, since a non-String value makes
     * its cast throw ClassCastException.
     */
    private List<StudentVo> valuesToVo(List<ContentValues> list){
        List<StudentVo> vlist = null;
        if(list!=null && list.size()>0){
            vlist = new ArrayList<>();
            for(ContentValues cv : list){
                StudentVo svo = new StudentVo();
                svo.setPid((String) cv.get("pid"));
                svo.setCid((String) cv.get("cid"));
                svo.setFacepic((String) cv.get("facepic"));
                svo.setIcID((String) cv.get("ic"));
                svo.setName((String) cv.get("name"));
                svo.setNtp((String) cv.get("ntp"));
                svo.setTel((String) cv.get("tel"));
                svo.setSid((String) cv.get("sid"));
                svo.setUname((String) cv.get("uname"));
                svo.setXh((String) cv.get("xh"));
                vlist.add(svo);
            }
        }
        return vlist;
    }
}
