/*
 * Stores and queries messages in the msg table, each scoped by the sid column. addMsg parses a
 * JSON array from the server, saves it as one batch and raises the application's new-message
 * counter by the number of rows. The read methods count, page and fetch the newest message for a
 * given sid.
 */
package jxzg.com.jxzgteacher.Dao.impl;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jxzg.com.jxzgteacher.Dao.BaseDao;
import jxzg.com.jxzgteacher.tool.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class MsgDao extends BaseDao{

    public MsgDao(Context context) {
        super(context);
    }

    public long getCount(String sid, String tel){
        String sql = "select count(*) from msg where sid=?";
        return getCount(sql, new String[]{sid});
    }
    public Long getMaxId(String usid){
        // msgid is cast to integer so the maximum is numeric; a text comparison would rank "9"
        // above "10".
        String sql = "select max(cast(msgid as integer)) from msg where sid=?";
        return getCount(sql, new String[]{usid});
    }
    public String getMaxContent(String usid){
        // Ordering by numeric msgid descending puts the latest message first for getString to
        // read.
        String sql = "select info from msg where sid=? order by cast(msgid as integer) desc";
        return getString(sql, new String[]{usid});
    }

    public List<ContentValues> getPageItems(String sid,int firstResult, int offsize) {
        // LIMIT takes the offset, then the count: firstResult 20 and offsize 10 give the 21st to
        // 30th rows, newest _id first.
        String sql = "select msgid,tittle,info,ctime,uid,sid from msg where sid = ? order by _id desc limit ?,?";
        return getList(sql, new String[]{sid, String.valueOf(firstResult), String.valueOf(offsize)});
    }

    public void addMsg(String msg,Context context){
        List<ContentValues> cvList = new ArrayList<ContentValues>();
        try{
            JSONArray array = new JSONArray(msg);
            if(!array.equals("") && array!=null){
            for(int i=0;i<array.length();i++){
                JSONObject cobj = array.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("msgid", cobj.getString("id"));
                cv.put("sid",cobj.getString("sid"));
                cv.put("tittle",cobj.getString("title"));
                cv.put("info",cobj.getString("info"));
                cv.put("ctime",cobj.getString("ctime"));
                cv.put("uid",cobj.getString("uid"));
                cvList.add(cv);
            }
            }
            save("msg", cvList);
            // The context must be the MyApp application object. The cast sits outside the
            // JSONException catch, so any other Context throws ClassCastException after the rows
            // are already saved.
            MyApp app = (MyApp)context;
            app.setNewNum(app.getNewNum()+cvList.size());
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    public void deleteMsg(Long msgid){
        delete("msg","msgid=?", new String[]{String.valueOf(msgid)});
    }

}
