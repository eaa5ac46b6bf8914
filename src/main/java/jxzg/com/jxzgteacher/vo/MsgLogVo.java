/*
 * Data holder for one sent notice; only clsName, info and ctime can be read back, while the ids
 * and total are only set.
 */
package jxzg.com.jxzgteacher.vo;

/**
 * A record of a sent notice.
 */
public class MsgLogVo {
	/**
	 * Stored as longs, which are 0 until set.
	 */
	private long id, gid, sid, uid;
	private String clsName, info, ctime;
	private int total;

	public void setId(long id) { this.id = id; }
	public void setGid(long gid) { this.gid = gid; }
	public void setSid(long sid) { this.sid = sid; }
	public void setUid(long uid) { this.uid = uid; }
	public String getClsName() { return clsName; }
	public void setClsName(String clsName) { this.clsName = clsName; }
	public String getInfo() { return info; }
	public void setInfo(String info) { this.info = info; }
	public String getCtime() { return ctime; }
	public void setCtime(String ctime) { this.ctime = ctime; }
	public void setTotal(int total) { this.total = total; }
}
