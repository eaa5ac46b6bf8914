/*
 * Records one timestamp per uid and cid pair in the upTime table. saveOrUpdate first counts rows
 * for the pair, then updates the time if a row exists or inserts a new one otherwise. getTime
 * reads the stored value back.
 */
package jxzg.com.jxzgteacher.Dao.impl;

import android.content.ContentValues;
import android.content.Context;

import jxzg.com.jxzgteacher.Dao.BaseDao;

public class UpTimeDao extends BaseDao {

	public UpTimeDao(Context context) {
		super(context);
	}

	private long save(String uid,String cid,Long time){
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("cid", cid);
		cv.put("time", time);
		return save("upTime", cv);
	}

	private long update(String uid,String cid,Long time){
		ContentValues cv = new ContentValues();
		cv.put("time", time);
		return update("upTime", cv, "uid = ? and cid = ?", new String[]{uid,cid});
	}

	public long saveOrUpdate(String uid,String cid,Long time){
		// Checking first keeps each pair to at most one row when calls come one at a time.
		if(getCount(uid, cid)>0){
			return update(uid,cid,time);
		}else{
			return save(uid,cid,time);
		}
	}

	/**
	 * 查询是否已存在这条记录
	 */
	public long getCount(String uid,String cid){
		String sql = "select count(*) from upTime where uid = ? and cid = ?";
		return getCount(sql, new String[]{uid,cid});
	}

	public Long getTime(String uid,String cid){
		String sql = "select time from upTime where uid = ? and cid = ? limit 1";
		// time is a Long, so it is read back with the same numeric helper used for counts.
		return getCount(sql, new String[]{uid,cid});
	}
}
