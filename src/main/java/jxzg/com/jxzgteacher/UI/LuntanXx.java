/*
 * Shows one forum thread as a paged list of posts and lets the user post a reply with a chosen
 * face icon. The thread id and title come from the launching Intent, and the session values come
 * from the application object. The first page, more pages and the rows after a reply are each
 * fetched and parsed on a background thread. Results reach the UI through MyHandler messages: 1111
 * after the first load, 1112 after a later page, and a message carrying the reply result. The
 * jsonArray field is shared between those threads and tells the handler whether another page may
 * exist.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.Service.MainService;
import jxzg.com.jxzgteacher.adapter.BBSContentViewAdapter;
import jxzg.com.jxzgteacher.tool.Chenjin;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.utils.NetWorkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuntanXx extends Chenjin implements OnScrollListener {

	// 标题栏
	private View titleView_V6;
	private TextView titleview, leftBtn, rightBtn;
	private ListView listView;
	private BBSContentViewAdapter adapter;
	/**
	 * Holds the last page parsed by whichever worker ran most recently; the handler reads its
	 * length to choose between the load-more and no-more footer texts.
	 */
	private JSONArray jsonArray;
	private MyHandler myHandler;
	private Button loadMoreButton;
	private View loadMoreView;
	/**
	 * Together with visibleItemCount this gives the first visible position, which the handler
	 * restores after new rows arrive.
	 */
	private int visibleLastIndex = 0; //最后索引
	private int visibleItemCount; //当前一页显示的个数
	private int id;
	private String title;
	private EditText editContent;
	private Button addBtn;
	private String sid;
	private String cid;
	private String usid;
	/**
	 * Used for the first page, for every later page and for the handler's more-pages test;
	 * refreshDate's page arithmetic uses a literal 10 instead.
	 */
	private int pagesize = 10;
	private String uname;
	private String info;
	private RadioGroup radioGroupFace;
	/**
	 * Keeps its value between replies, so a later reply with no face checked reuses the previous
	 * number, or 0 before any reply.
	 */
	private int face;

	// 进度框类
	private ProgressDialog pdialog;

	/**
	 * Set only by refreshDate to the row count at the moment of refreshing.
	 */
	private int count;

	private boolean isShowV6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.luntanxx);

		myHandler = new MyHandler();

		findView();
		init();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 判断是否显示标题栏
		if (isShowV6) {
			// isShowV6 is already set here because init runs in onCreate, which precedes onStart.
			titleView_V6.setVisibility(View.VISIBLE);
		} else {
			titleView_V6.setVisibility(View.GONE);
		}
	}

	@SuppressLint("InflateParams")
	private void findView() {
		// 标题栏
		titleView_V6 = this.findViewById(R.id.titleview_V6);
		titleview = (TextView) this.findViewById(R.id.title_text);
		leftBtn = (TextView) this.findViewById(R.id.left_btn);
		rightBtn = (TextView) this.findViewById(R.id.right_btn);

		// 加载更多
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		// The footer is inflated without a parent and added before the 1111 handler calls
		// setAdapter; older platform releases refuse a footer added after setAdapter.
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);

		listView = (ListView) findViewById(R.id.luntanxxview);
		listView.addFooterView(loadMoreView);

		editContent = (EditText) findViewById(R.id.luntanContentEdit);
		radioGroupFace=(RadioGroup) findViewById(R.id.luntanfaceGroup);
		addBtn = (Button) findViewById(R.id.addluntanbtn);

	}

	private void init() {
		// 获取全局变量
		MyApp myApp = (MyApp) getApplicationContext();
		isShowV6 = myApp.isShowV6();
		sid = myApp.getSid();
		cid = "0";
		usid = myApp.getUsid();
		uname = myApp.getName();
		// 获取上页传过来的id和title
		Intent intent = getIntent();
		// A missing or non-numeric "id" extra makes Integer.valueOf throw, and onCreate fails.
		id = Integer.valueOf(intent.getStringExtra("id"));
		title = intent.getStringExtra("title");

		// 设置页面标题
		titleview.setText(title);
		leftBtn.setText("返回");
		rightBtn.setVisibility(View.INVISIBLE);

		// 这是返回按钮的onclick事件
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LuntanXx.this.finish();
			}
		});

		editContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = editContent.getText().length();
				// The send button works only for 3 to 3000 characters; for example, 2 characters
				// keeps it unclickable.
				if (length > 2 && length <= 3000) {
					addBtn.setClickable(true);
				} else {
					addBtn.setClickable(false);
				}
			}
		});
		addBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling first keeps a second tap from posting twice; it is enabled again only
				// when the handler gets "err".
				addBtn.setClickable(false);
				replyBBS();
			}
		});
		
		// The edit field starts empty, so sending starts disabled.
		addBtn.setClickable(false);

		loadMoreButton.setText("加载更多");

		// 添加滑动监听事件
		listView.setOnScrollListener(this);

		// 获取网络是否可用
		if (NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
			// 显示获取数据进度条
			pdialog = ProgressDialog.show(this, null, "加载中，请稍后……");
			// 开启线程执行initAdapter方法
			new Thread() {
				public void run() {
					try {
						// 调用initAdapter方法
						initAdapter();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Sending 1111 in finally dismisses the progress dialog even when the
						// fetch throws.
						myHandler.sendEmptyMessage(1111);
					}
				};
			}.start();
		} else {
			// Without a network no thread runs and the dialog is never shown, so no 1111 message
			// follows.
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化adapter
	 */
	private void initAdapter() {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		// 获取论坛详细内容数据
		String data = MainService.getBBSContent(id, 0, pagesize);
		try {
			jsonArray = new JSONArray(data);
			if (!jsonArray.equals("") && jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// 每条数据放在一个map中，在把它放到一个list中
					Map<String, String> values = new HashMap<String, String>();
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					values.put("id", jsonObject.getString("id"));// 文章id
					values.put("sid", jsonObject.getString("sid"));// 系统分类ID
					values.put("cid", jsonObject.getString("cid")); // 文章分类
					values.put("pid", jsonObject.getString("pid")); // 上一贴的id
					values.put("uid", jsonObject.getString("uid"));
					values.put("uname", jsonObject.getString("uname")); // 发表者名称
					values.put("title", jsonObject.getString("title")); // 文章内容标题
					values.put("info", jsonObject.getString("info")); // 文章内容信息
					values.put("stime", jsonObject.getString("stime")); // 发布时间
					values.put("reply", jsonObject.getString("reply")); // 回帖
					values.put("click", jsonObject.getString("click")); // 点击数
					values.put("bc", jsonObject.getString("bc")); // 楼层
					values.put("rpTime", jsonObject.getString("rpTime"));
					values.put("rper", jsonObject.getString("rper"));
					items.add(values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter is built on the worker thread but handed to the list only in the 1111
		// handler on the UI thread.
		adapter = new BBSContentViewAdapter(this, items);
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount; // 可见个数
		// With the first visible item at 5 and 4 items visible, the last visible index is 8.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1; // 最后一个索引
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		// The footer sits right after the data rows, so with 10 rows they take positions 0 to 9
		// and the footer takes 10; a load starts only when position 10 is the last visible one.
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			Log.i("LOADMORE", "正在加载...");
			// The button text doubles as the "no more pages" flag. Only the handler sets "暂无更多",
			// so any change to that wording must be made in both places. While a page loads the
			// button is not clickable, and no second load starts.
			if (!loadMoreButton.getText().equals("暂无更多") && loadMoreButton.isClickable()) {
				loadMoreButton.setText("正在加载...");
				loadMoreButton.setClickable(false);
				// 使用线程来访问数据
				new Thread() {
					@Override
					public void run() {
						try {
							// Waits 500 ms before the fetch; the footer already reads "正在加载..."
							// during that time.
							Thread.sleep(500);
							loadData();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// 1112 is sent from finally, so the footer text is reset and the
							// button enabled again even when the fetch fails.
							myHandler.sendEmptyMessage(1112);
						}
					}
				}.start();
			}
		}

	}

	/**
	 * loadMore button的onclick事件
	 * 
	 * @param view
	 */
	public void loadMore(View view) {
		// Unlike the scroll path, this does not check for the "暂无更多" text, so it fetches again
		// even after the last page was reached.
		loadMoreButton.setText("正在加载...");
		loadMoreButton.setClickable(false);
		// 使用一个线程来访问数据
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					loadData();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myHandler.sendEmptyMessage(1112);
				}
			}
		}.start();
	}

	/**
	 * 追加数据到adapter
	 */
	private void loadData() {
		// The offset is the number of rows already shown; with 20 rows it asks for rows from
		// offset 20.
		int firstResult = adapter.getCount();
		// Clearing first means that an early return or a failed fetch leaves null, and the handler
		// then shows "暂无更多".
		jsonArray = null;
		String data = null;
		try {
			data = MainService.getBBSContent(this.id, firstResult, pagesize);
			// An empty or null response adds no rows; the caller's finally still sends 1112.
			if (data == null || data.equals("")) {
				return;
			}
			jsonArray = new JSONArray(data);
			if (jsonArray != null && !jsonArray.equals("")) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// 每条数据放在一个map中，在把它放到一个list中
					Map<String, String> values = new HashMap<String, String>();
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					values.put("id", jsonObject.getString("id"));// 文章id
					values.put("sid", jsonObject.getString("sid"));// 系统分类ID
					values.put("cid", jsonObject.getString("cid")); // 文章分类
					values.put("pid", jsonObject.getString("pid")); // 上一贴的id
					values.put("uid", jsonObject.getString("uid"));
					values.put("uname", jsonObject.getString("uname")); // 发表者名称
					values.put("title", jsonObject.getString("title")); // 文章内容标题
					values.put("info", jsonObject.getString("info")); // 文章内容信息
					values.put("stime", jsonObject.getString("stime")); // 发布时间
					values.put("reply", jsonObject.getString("reply")); // 回帖
					values.put("click", jsonObject.getString("click")); // 点击数
					values.put("bc", jsonObject.getString("bc")); // 楼层
					values.put("rpTime", jsonObject.getString("rpTime"));
					values.put("rper", jsonObject.getString("rper"));
					addRow(values);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a row read on a worker thread to the adapter, and announces it, on the UI thread, where
	 * the list reads it.
	 */
	private void addRow(final Map<String, String> values) {
		// These runnables go onto the main looper queue before the caller sends 1112, so every row
		// is in the adapter before the handler refreshes the list.
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.addItem(values);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 在回帖后刷新数据
	 */
	private void refreshDate() {
		// The row count is the offset of the row just past the current last row, where the new
		// reply stands.
		count = adapter.getCount();
		// ys is how far into a 10-row page the list already is. With 23 rows, count is 23 and ys
		// is 3, so it requests 7 rows from offset 23 to fill that page; with 30 rows it requests
		// the next 10. When count is 0, nothing is fetched.
		int ys = count % 10;
		if (count > 0) {
			try {
				// Fetches from offset count, at most 10 - ys rows.
				String data = MainService.getBBSContent(this.id, count,
						(10 - ys));
				// 判断是否为空
				if (data.equals("") || data.length() <= 0) {
				} else {
					jsonArray = new JSONArray(data);
					if (!jsonArray.equals("") && jsonArray != null) {
						// 循环添加数据到adapter
						for (int i = 0; i < jsonArray.length(); i++) {
							// 每条数据放在一个map，再把这个map放到一个list里面
							Map<String, String> values = new HashMap<String, String>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							values.put("id", jsonObject.getString("id"));// 文章id
							values.put("sid", jsonObject.getString("sid"));// 系统分类ID
							values.put("cid", jsonObject.getString("cid")); // 文章分类
							values.put("pid", jsonObject.getString("pid")); // 上一贴的id
							values.put("uid", jsonObject.getString("uid"));
							values.put("uname", jsonObject.getString("uname")); // 发表者名称
							values.put("title", jsonObject.getString("title")); // 文章内容标题
							values.put("info", jsonObject.getString("info")); // 文章内容信息
							values.put("stime", jsonObject.getString("stime")); // 发布时间
							values.put("reply", jsonObject.getString("reply")); // 回帖
							values.put("click", jsonObject.getString("click")); // 点击数
							values.put("bc", jsonObject.getString("bc")); // 楼层
							values.put("rpTime", jsonObject.getString("rpTime"));
							values.put("rper", jsonObject.getString("rper"));
							addRow(values);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 回帖
	 */
	private void replyBBS() {
		// 根据选中的表情确定face编号
		int f = radioGroupFace.getCheckedRadioButtonId();
		// Each of the sixteen buttons maps to its number 1 to 16; when no button is checked the id
		// is -1, no case matches and face keeps its old value.
		switch(f){
		case R.id.face001:
			face=1;
			break;
		case R.id.face002:
			face=2;
			break;
		case R.id.face003:
			face=3;
			break;
		case R.id.face004:
			face=4;
			break;
		case R.id.face005:
			face=5;
			break;
		case R.id.face006:
			face=6;
			break;
		case R.id.face007:
			face=7;
			break;
		case R.id.face008:
			face=8;
			break;
		case R.id.face009:
			face=9;
			break;
		case R.id.face010:
			face=10;
			break;
		case R.id.face011:
			face=11;
			break;
		case R.id.face012:
			face=12;
			break;
		case R.id.face013:
			face=13;
			break;
		case R.id.face014:
			face=14;
			break;
		case R.id.face015:
			face=15;
			break;
		case R.id.face016:
			face=16;
		}
		
		info = editContent.getText().toString();
		// 检查是否有网络
		if (NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
			// A blank thread title or reply text stops the post with a toast. Otherwise the field
			// is cleared first, and through the watcher that also leaves the send button
			// unclickable.
			if (title == null || title.trim().equals("") || info == null
					|| info.trim().equals("")) {
				Toast.makeText(getApplicationContext(), "标题内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// 清空
				editContent.setText("");
				// 开启子线程调用回帖接口
				new Thread() {
					public void run() {
						String message = "";
						try {
							// The reply title is the thread title with "Re:" in front, and it is
							// sent with the chosen face number.
							String data = MainService.replyBBS(
									String.valueOf(id), sid, cid, usid, uname,
									"Re:" + title, info,face);
							// 判断是否为空
							if (data.equals("") || data.length() <= 0) {
								message = "err";
							} else {
								// 不是空的话，将返回的字段转成jsonobject，就可以获得里面的字段
								JSONObject jsonObject = new JSONObject(data);
								// refreshDate runs for any non-empty response, whatever remsg
								// says, and on this worker thread; its rows are posted to the UI
								// before the result message below.
								message = jsonObject.getString("remsg");
								refreshDate();
							}
						} catch (Exception e) {
							// After an exception message stays empty, so the handler matches
							// neither "ok" nor "err" and shows nothing.
							e.printStackTrace();
						} finally {
							// A new Message has what 0, so the handler takes its last branch and
							// reads the "message" extra.
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("message", message);
							msg.setData(b);
							myHandler.sendMessage(msg);
						}
					};
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Created in onCreate on the main thread, so the no-argument constructor binds it to the main
	 * looper, and every branch may touch views.
	 */
	class MyHandler extends Handler {

		// 无参构造函数
		public MyHandler() {
		}

		// 有参构造函数
		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 更新UI
			// 1111主要用来首次进入的时候
			// 1112主要是用来更新追加方法
			if (msg.what == 1111) {
				// 移除进度框
				pdialog.dismiss();
				// Setting the adapter here, after the footer was added, makes the first page
				// appear.
				listView.setAdapter(adapter);

				// A first page shorter than pagesize means there is nothing more to load; null
				// means parsing failed.
				if (jsonArray == null || jsonArray.length() < pagesize) {
					loadMoreButton.setText("暂无更多");
					// The button stays clickable here, so only the "暂无更多" text stops the scroll
					// path from loading.
					loadMoreButton.setClickable(true); // 设置可点击
				}
			} else if (msg.what == 1112) {
				// 更新adapter中的新数据，加载更多
				adapter.notifyDataSetChanged();
				// This restores the first visible position; with last index 8 and 4 visible it
				// selects 8 - 4 + 1 = 5.
				listView.setSelection(visibleLastIndex - visibleItemCount + 1); // 设置选中项

				// A full page of pagesize rows suggests another page may follow; a short page or
				// null ends paging.
				if (jsonArray != null && jsonArray.length() >= pagesize) {
					loadMoreButton.setText("加载更多");
				} else {
					loadMoreButton.setText("暂无更多");
				}
				loadMoreButton.setClickable(true); // 设置可点击
			} else {
				String message = msg.getData().getString("message");
				// "ok" is the server's remsg value; any other text except "err" is ignored.
				if(message.equals("ok")){
					adapter.notifyDataSetChanged();
					listView.setSelection(visibleLastIndex - visibleItemCount + 1);
					Toast.makeText(getApplicationContext(), "发表成功", Toast.LENGTH_SHORT).show();
					@SuppressWarnings("static-access")
					InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
					// isActive() with no argument reports whether the input method is active at
					// all, and only then is the keyboard hidden.
					boolean isOpen=imm.isActive();
					if (isOpen) { 
						imm.hideSoftInputFromWindow(addBtn.getWindowToken(), 0);
					}  
					// The field was cleared before posting, so sending stays off until the watcher
					// sees new text.
					addBtn.setClickable(false);
				} else if(message.equals("err")){
					Toast.makeText(getApplicationContext(), "发表失败", Toast.LENGTH_SHORT).show();
					// After a failure the user can send again without changing the text; the field
					// was cleared before posting, so it must be typed again.
					addBtn.setClickable(true);
				}
			}
		}
	}
}
