/*
 * Holds one class: cid is the id that JxMsg joins into the receivers list, mName is the class's
 * name, and mIsSelected is a public flag.
 */
package jxzg.com.jxzgteacher.vo;

/**
 * A class of the teacher's (班级).
 */
public class ClassVo {
	/**
	 * Public, so it can be read directly as well as through getmName.
	 */
	public String mName;
	public boolean mIsSelected;
	private String cid, sid, bzr, kbrq, xz;

	public String getCid() { return cid; }
	public void setCid(String cid) { this.cid = cid; }
	public String getmName() { return mName; }
	public void setmName(String mName) { this.mName = mName; }
	public void setSid(String sid) { this.sid = sid; }
	public void setBzr(String bzr) { this.bzr = bzr; }
	public void setKbrq(String kbrq) { this.kbrq = kbrq; }
	public void setXz(String xz) { this.xz = xz; }
}
