/*
 * Shows a login form that signs a user in either from typed values on click or, in onStart, from
 * stored values after a two-second delay. Both paths show a progress dialog and then call login,
 * which runs MainService.login on a worker thread, parses a one-element JSON array into the
 * activity's fields, and always posts the server message to MyHandler. On the main thread
 * MyHandler closes the dialog. On "ok" it stores the credentials and the isLogin flag through
 * SPUtils, copies every field into MyApp, and opens MainActivity. The fields are written by the
 * worker and read by the handler, so setMyApp must run only after the message has arrived.
 */
package jxzg.com.jxzgteacher.UI;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.Service.MainService;
import jxzg.com.jxzgteacher.tool.Chenjin;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.utils.NetWorkUtils;
import jxzg.com.jxzgteacher.utils.SPUtils;
import jxzg.com.jxzgteacher.widget.CircularImage;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Chenjin implements OnClickListener {
	private CircularImage cover_user_photo;
	private Button loginBtn;
	private EditText phoneTextEdit,passwordTextEdit;
	private String phone,pass;
	private String username,SchName;
	private String usid,sid,gid;
	private ProgressDialog pd;
	private Handler myHandler;
	private Context mContext;
	private Boolean isLogin;
	private String cid;
	private String 住址,职务,权限,name,birthday, flag,sex;
	private final String TAG = "LoginActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = LoginActivity.this;
		// Built on the main thread, so the handler uses the main looper and handleMessage may
		// touch views.
		myHandler = new MyHandler();
		findView();
		init();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Auto login needs all of these: the stored isLogin flag is true, the stored user and pass
		// are both non-empty, and a network is available.
		isLogin = (Boolean) SPUtils.get(mContext, "isLogin", false);
		username = (String) SPUtils.get(mContext, "user", "");
		pass = (String) SPUtils.get(mContext, "pass", "");
		phoneTextEdit.setText(username);
		passwordTextEdit.setText(pass);
		if(NetWorkUtils.isNetworkAvailable(getApplicationContext())){
			if(isLogin && !username.equals("") && username.length()>0){
				if(!pass.equals("") && pass.length()>0){
					pd = ProgressDialog.show(this,"","登录中。。。");
					Handler handler = new Handler();
					// The delay keeps the progress dialog on screen for two seconds before the
					// request starts.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							login(username, pass);
						}
					}, 2000);
				}
			}
		}else{
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_LONG).show();
		}
	}
	
	
	private void findView(){
		phoneTextEdit = (EditText) findViewById(R.id.account);
		passwordTextEdit = (EditText) findViewById(R.id.password);
		cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
		loginBtn = (Button) findViewById(R.id.login);
	}
	private void init(){
		loginBtn.setOnClickListener(this);
		cover_user_photo.setImageResource(R.drawable.face2);
		MyApp myApp = (MyApp)getApplicationContext();
		// The result is saved in MyApp; Luntan reads it back to decide whether to show its top
		// view.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			myApp.setShowV6(true);
 		}else{
 			myApp.setShowV6(false);
 		}
	}
	private void login(String tel,String pwd){
		new Thread(){
			@Override
			public void run() {
				// Stays empty unless a single-record reply is read up to serverMsg, so any failure
				// ends in the failure toast.
				String message = "";
				try {
					String data= MainService.login(tel, pwd);
					// the response carries the password, so only its arrival is logged
					Log.d(TAG, "[用户]");
					JSONArray jsonArr = new JSONArray(data);
					// An empty reply or one with several records leaves every field untouched.
					if(jsonArr.length()== 1){
						JSONObject jsonObject = jsonArr.getJSONObject(0);
						username = jsonObject.getString("用户");
						SchName = jsonObject.getString("xx");
						// pass is replaced with the server's value, and that value is what gets
						// stored on success.
						pass = jsonObject.getString("密码");
						usid = jsonObject.getString("id");
						sid = jsonObject.getString("sid");
						cid = jsonObject.getString("clsID");
						// Fields read after this line can still throw, but message has already
						// been set by then.
						message = jsonObject.getString("serverMsg");
						
						住址 = jsonObject.getString("住址");
						职务 = jsonObject.getString("职务");
						权限 = jsonObject.getString("权限");
						phone = jsonObject.getString("手机");
						name = jsonObject.getString("名字");
						birthday = jsonObject.getString("出生日期");
						flag = jsonObject.getString("flag");
						sex = jsonObject.getString("性别");
						gid = jsonObject.getString("gid");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs on success and on any exception, so the dialog is always dismissed.
					Message msg = new Message();
					Bundle b = new Bundle();// 存放数据
					b.putString("message", message);
					msg.setData(b);
					myHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		System.out.print("登陆111");
		
		switch (v.getId()) {
		/***
		 * 登陆
		 */
		case R.id.login:
			
			System.out.print("登陆");
			// Only phone and pass come from the form; username is filled from the reply.
			phone = phoneTextEdit.getText().toString();
			pass = passwordTextEdit.getText().toString();
			if(NetWorkUtils.isNetworkAvailable(getApplicationContext())){
				// An empty account and an empty password show the same toast.
				if(!phone.equals("") && phone.length()>0){
					if(!pass.equals("") && pass.length()>0){
						pd = ProgressDialog.show(this,"","登录中。。。");
						login(phone, pass);
					}else{
						Toast.makeText(getApplicationContext(), "用户密码未输入", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "用户密码未输入", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_LONG).show();
			}
			break;
		
		default:
			break;
		}
	}
	
	
	/**
	 * Must run after a successful reply, because the values come from the fields the worker
	 * filled.
	 */
	private void setMyApp(){
		MyApp myApp = (MyApp) getApplicationContext();
		myApp.setPhone(phone);
		myApp.setPass(pass);
		myApp.setUsid(usid);
		myApp.setSchName(SchName);
		myApp.setSid(sid);
		myApp.setCid(cid);
		
		myApp.set职务(职务);
		myApp.set住址(住址);
		myApp.setFlag(flag);
		myApp.setBirthday(birthday);
		myApp.setName(name);
		myApp.set权限(权限);
		myApp.setSex(sex);
		myApp.setUsername(username);
		myApp.setGid(gid);
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// 此处可以更新UI
			Bundle b = msg.getData();
			String message = b.getString("message");
			// pd is always shown before login is called, on both paths.
			pd.dismiss();
			if(message.equals("ok")){
				Toast.makeText(getApplicationContext(),"登录成功", Toast.LENGTH_LONG).show();
				// These saved values are what onStart reads on the next launch to sign in
				// automatically.
				SPUtils.put(mContext, "user", username);
				SPUtils.put(mContext, "pass", pass);
				SPUtils.put(mContext, "usid", usid);
				SPUtils.put(mContext, "isLogin", true);
				setMyApp();
				Intent intent = new Intent(LoginActivity.this,MainActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so Back from MainActivity does not return to
				// it.
				finish();
			}else{
				Toast.makeText(getApplicationContext(),"登录失败,用户名或密码不正确", Toast.LENGTH_LONG).show();
			}
			
		}
	}

}
