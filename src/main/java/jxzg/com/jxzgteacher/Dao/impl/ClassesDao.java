/*
 * Turns a JSON array of class records, received as text, into rows of the classes table. Each
 * element is copied key by key into a ContentValues, and the whole batch goes to the inherited
 * save in one call.
 */
package jxzg.com.jxzgteacher.Dao.impl;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jxzg.com.jxzgteacher.Dao.BaseDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级数据操作类
 */
public class ClassesDao extends BaseDao{

    public ClassesDao(Context context) {
        super(context);
    }

    public void save(String classesStr){
        List<ContentValues> cvList = new ArrayList<>();
        try{
            JSONArray array = new JSONArray(classesStr);
            if(array!=null && !array.equals("")){
                for(int i=0;i<array.length();i++){
                    JSONObject cobj = array.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    // Every listed key must be present in each element. A missing one makes
                    // getString throw, the catch below prints it, and nothing from the batch is
                    // saved.
                    cv.put("cid", cobj.getString("id"));
                    cv.put("name",cobj.getString("名字"));
                    cv.put("sid",cobj.getString("sid"));
                    cv.put("kbrq", cobj.getString("开班时间"));
                    cv.put("xz",cobj.getString("学制"));
                    cv.put("bzr",cobj.getString("班主任"));
                    cvList.add(cv);
                }
            }
            save("classes", cvList);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
