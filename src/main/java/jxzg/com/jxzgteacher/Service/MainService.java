/*
 * Sends the app's HTTP requests to two remote hosts and returns each response body as a string.
 * Public methods fill a parameter map and hand it to sendGETRequest or sendPOSTRequest. These
 * form-encode the values in the given charset (utf-8 for the teacher servlets, gb2312 for the
 * discussion pages), apply the timeouts and return the body only on status 200. Both senders pass
 * through keepSession, which stores the server's cookie in a static field that later GET requests
 * send back. Each wrapper around the two senders catches its own exceptions, so callers get an
 * empty string rather than an error.
 */
package jxzg.com.jxzgteacher.Service;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainService {
	private static final String MM_URL = "http://mm.school-app.example:8080/teacher";
	private static final String TAG = "MainService";

	/**
	 * Shared by all requests in the process. It holds only the name=value part of the last cookie
	 * received, or null before any has arrived.
	 */
	private static String sessionID = null;
	/**
	 * Both timeouts are in milliseconds: 5 s to connect and 30 s to wait for data.
	 */
	private static final int C_TIME_OUT = 5000;
	private static final int R_TIME_OUT = 30000;

	public static String login(String username, String pwd) {
		String path = MM_URL + "/LoginServlet";
		Map<String, String> params = new HashMap<String, String>();
		params.put("yhm", username);
		params.put("pass", pwd);
		String ss= "";

		try {
			ss = sendPOSTRequest(params, path, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}

	/**
	 * 获取新闻内容
	 */
	public static String getNews(String sid,String ifxx){
		String path = MM_URL + "/getNews";
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("ifxx", ifxx);
		String ss= "";
		try {
			ss = sendGETRequest(params, path, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}

	public static String addBBS(String sid,String cid,String usid,String uname,String title,String info,int face){
		// The discussion pages use gb2312, so values are encoded and the reply decoded in that
		// charset, unlike the utf-8 servlets.
		String path = "http://hd.school-app.example/adk-web/addbbs.asp";
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid",sid);
		params.put("cid",cid);
		params.put("usid",usid);
		params.put("uname",uname);
		params.put("title",title);
		params.put("info",info);
		params.put("face", String.valueOf(face));
		String s = "";
		try {
			s =sendPOSTRequest(params, path, "gb2312");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static String getBBSList(String sid,int firstResult,int maxResult){
		String path = "http://hd.school-app.example/adk-web/bbslist.asp";
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResult", String.valueOf(maxResult));
		String s ="";
		try {
			s = sendGETRequest(params, path, "gb2312");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	 /**
     * 讨论区话题内容
     */
    public static String getBBSContent(int id,int firstResult, int maxResult){
        String path = "http://hd.school-app.example/adk-web/bbscontent.asp";
        Map<String,String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("firstResult", String.valueOf(firstResult));
        params.put("maxResult", String.valueOf(maxResult));
        String s = "";
        try {
            s = sendGETRequest(params, path, "gb2312");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

	/**
	 * 根据学校（sid）查班级的名字和数量-教学管理
	 */
	public static String getClassandnum(String uid,String power,String cid,String gid,String sid) {
		String path = MM_URL + "/getClassandnum";
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("power", power);
		params.put("cid", cid);

		params.put("gid", gid);
		params.put("sid", sid);
		String ss = "";
		try {
			ss = sendGETRequest(params, path, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}

	public static String getClass_student(String cidarr) {
		String path = MM_URL + "/getClass_student";
		Map<String, String> params = new HashMap<String, String>();
		params.put("cidarr", cidarr);
		String ss = "";
		try {
			ss = sendGETRequest(params, path, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}
	public static String getClass(String uid,String power,String cid) {
		// Uses the same servlet as login, but called by GET with uid, power and cid instead of
		// credentials.
		String path = MM_URL + "/LoginServlet";
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("power", power);
		params.put("cid", cid);
		String ss = "";
		try {
			ss = sendGETRequest(params, path, "utf-8");
			Log.d(TAG, "获取班级信息="+ss);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}
	public static String getMsglog(int firstresult,int maxresult,String uid,String type) {
		String path = MM_URL + "/getMsgLog";
		Map<String, String> params = new HashMap<String, String>();
		params.put("firstResult", String.valueOf(firstresult));
		params.put("maxResult", String.valueOf(maxresult));

		params.put("usid", uid);
		params.put("type", type);
		String ss = "";
		try {
			ss = sendGETRequest(params, path, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}
	/**
	 * 回复帖子
	 */
	public static String replyBBS(String id,String sid,String cid,String usid,String uname,String title,String info,int face){
		String result = "";
		String path = "http://hd.school-app.example/adk-web/replybbs.asp";
		Map<String,String> params = new HashMap<String,String>();
		params.put("id", id);
		params.put("sid", sid);
		params.put("cid", cid);
		params.put("usid", usid);
		params.put("uname", uname);
		params.put("title", title);
		params.put("info", info);
		params.put("face", String.valueOf(face));
		try {
			result = sendPOSTRequest(params, path, "gb2312");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static String sendGETRequest(Map<String,String> params,String path,String type) throws Exception{
		StringBuilder url = new StringBuilder(path);
		url.append("?");
		// HashMap order is unspecified, so {sid=5, ifxx=1} becomes path?sid=5&ifxx=1 or the same
		// with the two pairs swapped.
		for(Map.Entry<String, String> m:params.entrySet()){
			url.append(m.getKey()).append("=");
			// A null value makes URLEncoder throw NullPointerException, which the calling method
			// catches, returning "".
			url.append(URLEncoder.encode(m.getValue(),type)).append("&");
		}
		// Drops the trailing &. With an empty map it drops the ? instead, leaving the bare path.
		url.deleteCharAt(url.length()-1);
		// the query string may carry credentials, so only the path is logged
		Log.d(TAG, "sendGETRequest.url="+path);
		HttpURLConnection conn = (HttpURLConnection)new URL(url.toString()).openConnection();
		conn.setConnectTimeout(C_TIME_OUT);
		conn.setReadTimeout(R_TIME_OUT);
		conn.setRequestMethod("GET");
		// The stored cookie is attached before the request is sent, so the server sees the same
		// session as earlier calls.
		if(sessionID!=null)conn.setRequestProperty("cookie", sessionID);
		// Reading the Set-Cookie header here causes the request to be sent, so the cookie and
		// timeouts must already be set above this call.
		keepSession(conn);
		// Any status other than 200 yields "" rather than an exception.
		if(conn.getResponseCode()==200) return changeInputToString(conn.getInputStream(),type);
		return "";
	}

	/** Keeps the session cookie that the server sets, for the requests after this one. */
	private static void keepSession(HttpURLConnection conn){
		String cookies = conn.getHeaderField("set-cookie");
		if(cookies!=null){
			// Keeps only the name=value pair: "sid=abc; Path=/" is stored as "sid=abc", and a
			// header with no ; is kept whole. A response without the header leaves the previous
			// value in place.
			int end = cookies.indexOf(";");
			sessionID = end >= 0 ? cookies.substring(0, end) : cookies;
			Log.d(TAG, "sessionID received");
		}
	}

	public static byte[] readFileImage(String filename)  throws IOException{
		BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(filename));
		// available() is taken as the file length, and one read must fill the buffer; if fewer
		// bytes arrive, the method throws IOException.
		int len = bufferedInputStream.available();
		byte[] bytes = new byte[len];
		int r =  bufferedInputStream.read(bytes);
		if(len != r){
			throw new IOException("读取文件不正确");
		}
		bufferedInputStream.close();
		return bytes;
	}
	static private String sendPOSTRequest(Map<String,String> params,String path,String type) throws Exception{
		// params must hold at least one entry, because on an empty map deleteCharAt(-1) throws
		// StringIndexOutOfBoundsException.
		StringBuilder param = new StringBuilder("");
		for(Map.Entry<String,String> p:params.entrySet()){
			param.append(p.getKey()).append("=");
			param.append(URLEncoder.encode(p.getValue(),type)).append("&");
		}
		param.deleteCharAt(param.length()-1);
		// The body is already percent-encoded ASCII, so the default charset of getBytes leaves it
		// unchanged and Content-Length matches the bytes sent.
		byte[] postData = param.toString().getBytes();
		URL url = new URL(path);
		HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
		urlConn.setConnectTimeout(C_TIME_OUT);
		urlConn.setReadTimeout(R_TIME_OUT);
		urlConn.setDoInput(true);
		urlConn.setDoOutput(true);
		urlConn.setUseCaches(false);
		urlConn.setRequestMethod("POST");
		urlConn.setInstanceFollowRedirects(true);
		urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); 
		urlConn.setRequestProperty("Content-Length",String.valueOf(postData.length));
		
		urlConn.connect();
		DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
		dos.write(postData, 0, postData.length);
		dos.flush();
		dos.close();
		// The body must be written and closed before keepSession, because reading the response
		// headers completes the request.
		keepSession(urlConn);
		if (urlConn.getResponseCode() == 200)
			return changeInputToString(urlConn.getInputStream(),type);
		return  "";
	}
	
	/**
	 * 读取回应结果
	 */
	public static String changeInputToString(InputStream in, String type) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Reads in 1 KB chunks until end of stream and decodes the whole buffer at once, so
		// multi-byte characters split across chunks still decode correctly.
		byte[] by = new byte[] {};
		String backData = "";
		if (in != null) {
			try {
				int len = -1;
				byte[] buf = new byte[1024];
				while((len=in.read(buf))!=-1){
					data.write(buf,0,len);
				}
				by = data.toByteArray();
				// An unknown charset name throws UnsupportedEncodingException, which is an
				// IOException, so the method returns "" just as it does for read errors or a null
				// stream.
				backData = new String(by,type);
				data.flush();
				return backData;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed on success and failure alike; the finally runs after the
				// return value is already fixed.
				try {
					if (data != null)
						data.close();

					if (in != null)
						in.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return backData;
	}
	//获取HTML内容并转化为相应的编码。
	public static String getTextCode(String Url,String Code){
		String myString=null;
		try {
			URL myURL = new URL(Url);
			URLConnection ucon = myURL.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] data = new byte[50];
			int current = 0;
			while((current = bis.read(data)) != -1){
				outputStream.write(data, 0, current);
			}
			bis.close();
			myString = new String(outputStream.toByteArray(),Code);
		} catch (Exception e) {
			return e.getMessage();
		}
		return myString;
	}
	
}
