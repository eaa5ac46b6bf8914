/*
 * Screen for writing a forum post: the user enters a title and body and picks one of sixteen face
 * icons. The post is then sent through MainService.addBBS on a worker thread, with the session id,
 * class id "0", user id and name taken from MyApp. The worker passes the server's "remsg" value to
 * MyHandler on the UI thread, which closes the screen on "ok" and otherwise makes the submit
 * button clickable again. The button's clickable state is what blocks short, oversized or repeated
 * submissions.
 */
package jxzg.com.jxzgteacher.UI;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.Service.MainService;
import jxzg.com.jxzgteacher.tool.Chenjin;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.utils.NetWorkUtils;

import org.json.JSONObject;

public class AddLuntan extends Chenjin {

	private TextView titleView,leftbtn,rightbtn;
	private EditText editTitle,editContent;
	private RadioGroup radioGroupFace;
	private Button addBtn;
	private Handler myHandler;
	private String title,info,cid;
	private int face;
	private String sid,usid,uname;
	private View titleView_V6;
	private boolean isShowV6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addluntan);
		myHandler = new MyHandler();
		findView();
		init();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate, so init has already read isShowV6 from MyApp.
		if (isShowV6) {
			titleView_V6.setVisibility(View.VISIBLE);
		} else {
			titleView_V6.setVisibility(View.GONE);
		}
	}
	private void findView() {
		titleView_V6 = findViewById(R.id.titleview_V6);
		titleView = (TextView) findViewById(R.id.title_text);
		leftbtn = (TextView) findViewById(R.id.left_btn);
		rightbtn = (TextView) findViewById(R.id.right_btn);
		editTitle = (EditText) findViewById(R.id.luntantitleEdit);
		editContent = (EditText) findViewById(R.id.luntanContentEdit);
		radioGroupFace = (RadioGroup) findViewById(R.id.luntanfaceGroup);
		addBtn = (Button) findViewById(R.id.addluntanbtn);
	}

	private void init() {
		MyApp myApp = (MyApp)getApplicationContext();
		isShowV6 = myApp.isShowV6();
		sid = myApp.getSid();
		cid = "0";
		usid = myApp.getUsid();
		uname = myApp.getName();
		titleView.setText("发帖");
		leftbtn.setText("返回");
		rightbtn.setVisibility(View.INVISIBLE);
		leftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Only the body length is checked here: it must be 3 to 3000 characters. Example:
				// "ab" (2) keeps the button disabled, "abc" (3) enables it.
				int len = editContent.getText().length();
				if (len>2&&len<=3000) {
					addBtn.setClickable(true);
				} else {
					addBtn.setClickable(false);
				}
			}
		});
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so a second tap cannot send a duplicate post while the request
				// is in flight; every failure path enables it again.
				addBtn.setClickable(false);
				addBBS();
			}
		});
		// The button starts disabled until the body reaches three characters.
		addBtn.setClickable(false);
	}

	private void addBBS() {
		// Maps the checked radio button to face 1 to 16; if none matches, face keeps its earlier
		// value, 0 for the first post.
		switch (radioGroupFace.getCheckedRadioButtonId()) {
		case R.id.face001:
			face =1;
			break;
		case R.id.face002:
			face =2;
			break;
		case R.id.face003:
			face =3;
			break;
		case R.id.face004:
			face =4;
			break;
		case R.id.face005:
			face =5;
			break;
		case R.id.face006:
			face =6;
			break;
		case R.id.face007:
			face =7;
			break;
		case R.id.face008:
			face =8;
			break;
		case R.id.face009:
			face =9;
			break;
		case R.id.face010:
			face =10;
			break;
		case R.id.face011:
			face =11;
			break;
		case R.id.face012:
			face =12;
			break;
		case R.id.face013:
			face =13;
			break;
		case R.id.face014:
			face =14;
			break;
		case R.id.face015:
			face =15;
			break;
		case R.id.face016:
			face =16;
			break;
		}
		title = editTitle.getText().toString();
		info = editContent.getText().toString();
		// The network check comes before input validation; both early returns enable the button
		// again, since the click handler disabled it.
		if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			addBtn.setClickable(true);
			return;
		}
		// Trimming rejects whitespace-only text, which the length watcher accepts, for example a
		// body of three spaces.
		if (title==null||title.trim().equals("")||info==null||info.trim().equals("")) {
			Toast.makeText(getApplicationContext(), "标题内容不能为空", Toast.LENGTH_SHORT).show();
			addBtn.setClickable(true);
			return;
		}
		new Thread(){      
			public void run() {
				// p stays empty if the request or the JSON parsing throws, so the handler treats
				// that as a failure.
				String p = "";
				try {
					String result = MainService.addBBS(sid, cid, usid, uname, title, info, face);
					JSONObject json = new JSONObject(result);
					p = json.getString("remsg");
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// The message is sent in finally, so the UI thread always gets a result and
					// the button can become clickable again.
					Message msg  = new Message();
					Bundle b = new Bundle();
					b.putString("message", p); 
					msg.setData(b);
					myHandler.sendMessage(msg); 
				}
			}
		}.start(); 
	}
	/**
	 * The no-argument constructor binds to the looper of the creating thread, the main thread
	 * here, because it is created in onCreate.
	 */
	class MyHandler extends Handler{
		@SuppressLint("HandlerLeak")
		public MyHandler(){
			super();
		}  
		public MyHandler(Looper looper) {
			super(looper);
		}  
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			// Only an exact "ok" counts as success; any other reply, including the empty string
			// from a failed request, shows the failure toast.
			if(msg.getData().getString("message").equals("ok")){
				Toast.makeText(getApplicationContext(), "发表成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(getApplicationContext(), "发表失败", Toast.LENGTH_SHORT).show();
				addBtn.setClickable(true);
			}
		}
	}
}
