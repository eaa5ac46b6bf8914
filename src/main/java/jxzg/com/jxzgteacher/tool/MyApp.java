/*
 * Application-wide state that screens reach by casting getApplicationContext: the signed-in user's
 * fields, the class cache and its time, the server's notice length limit, and the receivers picked
 * on the send screens. The fields live only in memory for the life of the process.
 */
package jxzg.com.jxzgteacher.tool;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jxzg.com.jxzgteacher.vo.ClassVo;
import jxzg.com.jxzgteacher.vo.StudentVo;

/**
 * The application: holds the signed-in teacher, the class cache and the receivers picked on the
 * send screens.
 */
public class MyApp extends Application {
	/**
	 * sid and usid go into every notice sent from JxMsg.
	 */
	private String sid, usid, username, name, cid, gid, 权限;
	private String phone, pass, schName, 职务, 住址, flag, birthday, sex, sessionid, class_id;
	private ArrayList<String> classArray;
	private boolean showV6;
	// unread school notices, raised by MsgDao.addMsg
	private int newNum;
	/**
	 * Starts as an empty map rather than null, though setClasses may replace it.
	 */
	private Map<String, ClassVo> classes = new HashMap<String, ClassVo>();
	/**
	 * Boxed, so null until first set.
	 */
	private Long clsDate;
	// the longest notice the server takes
	private int inputL;
	private String classIDStr;
	private ArrayList<String> classIDArray;
	/**
	 * Read by JxMsg.send for page 0; null counts the same as an empty list.
	 */
	private ArrayList<ClassVo> classSelected;
	/**
	 * Read by JxMsg.send for page 1, and set to null each time JxMsg starts.
	 */
	private ArrayList<StudentVo> studentSelected;

	public String getSid() { return sid; }
	public void setSid(String sid) { this.sid = sid; }
	public String getUsid() { return usid; }
	public void setUsid(String usid) { this.usid = usid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCid() { return cid; }
	public void setCid(String cid) { this.cid = cid; }
	public String getGid() { return gid; }
	public void setGid(String gid) { this.gid = gid; }
	public String get权限() { return 权限; }
	public void set权限(String 权限) { this.权限 = 权限; }
	public void setPhone(String phone) { this.phone = phone; }
	public void setPass(String pass) { this.pass = pass; }
	public void setSchName(String schName) { this.schName = schName; }
	public void set职务(String 职务) { this.职务 = 职务; }
	public void set住址(String 住址) { this.住址 = 住址; }
	public void setFlag(String flag) { this.flag = flag; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public void setSex(String sex) { this.sex = sex; }
	public void setSessionid(String sessionid) { this.sessionid = sessionid; }
	public void setClass_id(String class_id) { this.class_id = class_id; }
	public void setClassArray(ArrayList<String> classArray) { this.classArray = classArray; }
	/**
	 * Chenjin.initTitleBar shows its status-bar spacer only when this is true.
	 */
	public boolean isShowV6() { return showV6; }
	public void setShowV6(boolean showV6) { this.showV6 = showV6; }
	public int getNewNum() { return newNum; }
	public void setNewNum(int newNum) { this.newNum = newNum; }
	public Map<String, ClassVo> getClasses() { return classes; }
	public void setClasses(Map<String, ClassVo> classes) { this.classes = classes; }
	public Long getClsDate() { return clsDate; }
	public void setClsDate(Long clsDate) { this.clsDate = clsDate; }
	public int getInputL() { return inputL; }
	public void setInputL(int inputL) { this.inputL = inputL; }
	public void setClassIDStr(String classIDStr) { this.classIDStr = classIDStr; }
	public void setClassIDArray(ArrayList<String> classIDArray) { this.classIDArray = classIDArray; }
	public ArrayList<ClassVo> getClassSelected() { return classSelected; }
	public void setClassSelected(ArrayList<ClassVo> classSelected) { this.classSelected = classSelected; }
	public ArrayList<StudentVo> getStudentSelected() { return studentSelected; }
	public void setStudentSelected(ArrayList<StudentVo> studentSelected) { this.studentSelected = studentSelected; }
}
