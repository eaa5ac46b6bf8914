/*
 * Carries one student's data as strings filled in through setters, plus a public name and a public
 * selection flag that callers read and write directly; of the private fields only pid has a
 * getter, so the others can be set but not read back here.
 */
package jxzg.com.jxzgteacher.vo;

/**
 * A student of a class (学生).
 */
public class StudentVo {
	public String Name;
	public boolean mIsSelected;
	private String pid, cid, facepic, icID, ntp, tel, sid, uname, xh;

	public String getName() { return Name; }
	public void setName(String name) { Name = name; }
	public String getPid() { return pid; }
	public void setPid(String pid) { this.pid = pid; }
	public void setCid(String cid) { this.cid = cid; }
	public void setFacepic(String facepic) { this.facepic = facepic; }
	public void setIcID(String icID) { this.icID = icID; }
	public void setNtp(String ntp) { this.ntp = ntp; }
	public void setTel(String tel) { this.tel = tel; }
	public void setSid(String sid) { this.sid = sid; }
	public void setUname(String uname) { this.uname = uname; }
	public void setXh(String xh) { this.xh = xh; }
}
