/*
 * Lists stored messages for the sid held in MyApp, ten rows per page from MsgDao, with a footer
 * button that loads the next page. init shows a progress dialog and builds the first page on a
 * worker thread; message 1111 then dismisses the dialog and attaches the adapter. loadMore appends
 * the page that starts at the adapter's current count, and message 1112 refreshes the list and the
 * footer text. A broadcast with action "org.load.action.MSG" and extra "back" equal to "1"
 * rebuilds the list from the first page. The receiver is registered in onStart and removed in
 * onDestroy.
 */
package jxzg.com.jxzgteacher.UI;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jxzg.com.jxzgteacher.Dao.MsgViewAdapter;
import jxzg.com.jxzgteacher.Dao.impl.MsgDao;
import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.tool.Chenjin;
import jxzg.com.jxzgteacher.tool.MyApp;

public class Msg extends Chenjin implements AbsListView.OnScrollListener {
	private String phone;
	private Handler myHandler;
	private MsgViewAdapter adapter;
	private View titleView_V6;
	private TextView titleView;
	private TextView leftbtn;
	private TextView rightbtn;
	private View loadMoreView;
	private Button loadMoreButton;
	private ProgressDialog pdialog;
	private String title;
	private int index;
	private ListView listView;
	private int visibleLastIndex = 0;// 最后一个可见条目的索引
	private int visibleItemCount;// 当前一页显示多少条目
	private List<ContentValues> items = null;
	/**
	 * A page shorter than pagesize means the end of the data, and the footer then reads "无更多数据".
	 */
	private int pagesize = 10;
	private boolean isShowV6;
	private String sid;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg);
		// Bound to the main looper, so messages 1111 and 1112 touch views on the UI thread; it
		// must exist before init starts its worker thread.
		myHandler = new MyHandler();
		MyApp myApp = (MyApp) getApplicationContext();
		sid = myApp.getSid();
		Log.e("dd", "sid"+sid);
		findview();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// recInit checks rec for null, so onStart running again after the screen returns does not
		// register a second receiver.
		recInit();
		if(isShowV6){
			titleView_V6.setVisibility(View.VISIBLE);
		}else{
			titleView_V6.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		recDestory();
	}
	
	private BroadcastReceiver rec = null;
	private void recInit(){
		if(rec==null){
			rec = new MyBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("org.load.action.MSG");
			registerReceiver(rec, filter);
		}

	}
	private void recDestory(){
		if(rec!=null){
			unregisterReceiver(rec);
			rec = null;
		}
	}
	
	@SuppressLint("InflateParams")
	private void findview() {
		titleView_V6 = findViewById(R.id.titleview_V6);
		titleView = (TextView) findViewById(R.id.title_text);
		leftbtn = (TextView) findViewById(R.id.left_btn);
		rightbtn = (TextView) findViewById(R.id.right_btn);
		// Inflated with no parent because it is attached through addFooterView, not a layout
		// container.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		listView = (ListView) findViewById(R.id.msgview);
	}

	private void init() {
		SharedPreferences sp = getSharedPreferences("jxuser",
				Context.MODE_PRIVATE);
		phone = sp.getString("phone", "");
		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);
		title = intent.getStringExtra("title");
		MyApp myApp = (MyApp) getApplicationContext();
		isShowV6 = myApp.isShowV6();
		titleView.setText(title);
		leftbtn.setText("返回");
		rightbtn.setVisibility(View.INVISIBLE);

		leftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadMoreButton.setText("加载更多");
		// The footer is added here, before handler 1111 calls setAdapter, which older platform
		// versions require.
		listView.addFooterView(loadMoreView);// 设置列表底部视图
		listView.setOnScrollListener(this);
		// This dialog stays up until handler 1111 dismisses it after initAdapter finishes.
		pdialog = ProgressDialog.show(Msg.this, null, "加载中，请稍后……");

		new Thread() {
			public void run() {
				initAdapter();
				myHandler.sendEmptyMessage(1111);
			};
		}.start();
	}

	private void initAdapter() {
		MsgDao md = new MsgDao(this);
		int offset = 0;
		
		// Always reads from offset 0. For example, 7 rows returned is fewer than 10, so the footer
		// says there is no more; exactly 10 rows leaves "加载更多".
		List<ContentValues> items = md.getPageItems(sid, offset, pagesize);
		adapter = new MsgViewAdapter(this, items);
		md.close();
		if (items.size() < pagesize) {
			loadMoreButton.setText("无更多数据");
		} else {
			loadMoreButton.setText("加载更多");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, with the first visible item at 3 and 8 items visible, visibleLastIndex is
		// 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits at position adapter.getCount(), so with 10 rows it is at 10. Reaching it
		// while idle only writes a log line; loading happens in loadMore.
		int itemsLastIndex = adapter.getCount() - 1;// 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;// 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			Log.i("LOADMORE", "正在加载...");
		}
	}

	public void loadMore(View v) {
		loadMoreButton.setText("正在加载...");
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
					loadData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(1112);// 执行这一句时,会触发handleMessage方法
			};
		}.start();

	}

	private void loadData() {
		// The current count is the offset, so with 20 rows shown this asks for rows 20 to 29.
		int adpcount = adapter.getCount();
		MsgDao md = new MsgDao(this);
		items = md.getPageItems(sid, adpcount, pagesize);
		for (ContentValues map : items) {
			// String.valueOf turns each value into a String, and a missing key becomes the text
			// "null".
			map.put("msgid", String.valueOf(map.get("msgid")));
			map.put("tittle", String.valueOf(map.get("tittle")));
			map.put("info", String.valueOf(map.get("info")));
			map.put("ctime", String.valueOf(map.get("ctime")));
			map.put("uid", String.valueOf(map.get("uid")));
			// Each row is added on the UI thread because the adapter backs the visible ListView.
			runOnUiThread(new Runnable() {
				public void run() {
					adapter.addItem(map);
					adapter.notifyDataSetChanged();
				}
			});
		}
		md.close();
	}

	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1111) {
				pdialog.dismiss();
				listView.setAdapter(adapter);
			} else if (msg.what == 1112) {
				adapter.notifyDataSetChanged();
				// visibleLastIndex - visibleItemCount + 1 is the first visible position (10 - 8 +
				// 1 = 3), so the list stays where it was after rows are appended.
				listView.setSelection(visibleLastIndex - visibleItemCount + 1);// 设置选中项
				// items holds only the page that loadData just fetched, so its size decides
				// whether more pages remain.
				if (items.size() < pagesize) {
					loadMoreButton.setText("无更多数据");
				} else {
					loadMoreButton.setText("加载更多");
				}
			}
		}
	}
	
	//接收广播消息接收器
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the value "1" triggers a rebuild; any other value is ignored.
			String mess = intent.getStringExtra("back");
			if (mess.equals("1")) {
				adapter.notifyDataSetInvalidated();
				// 在这里处理接收到的广播消息
				initAdapter();
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
