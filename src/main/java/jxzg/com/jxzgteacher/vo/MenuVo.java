package jxzg.com.jxzgteacher.vo;

import java.util.Map;

/**
 * A row of the 消息 tab: icon, title, summary (jj), badge number, the screen it opens and the
 * extras it hands on.
 */
public class MenuVo {
	private int id;
	private int img;
	private String title;
	private String jj;
	/**
	 * Boxed, but the constructor takes an int, so num is null only after setNum(null).
	 */
	private Integer num;
	private Class<?> cls;
	/**
	 * The extras for the screen in cls, stored as given and not copied.
	 */
	private Map<String, Object> m;

	public MenuVo(int id, int img, String title, String jj, int num, Class<?> cls, Map<String, Object> m) {
		this.id = id;
		this.img = img;
		this.title = title;
		this.jj = jj;
		this.num = num;
		this.cls = cls;
		this.m = m;
	}

	public int getImg() { return img; }
	public String getTitle() { return title; }
	public String getJj() { return jj; }
	public void setJj(String jj) { this.jj = jj; }
	public Integer getNum() { return num; }
	public void setNum(Integer num) { this.num = num; }
	public Class<?> getCls() { return cls; }
	public Map<String, Object> getM() { return m; }
}
