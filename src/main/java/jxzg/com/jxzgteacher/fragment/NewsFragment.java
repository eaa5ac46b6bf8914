/*
 * Shows the teacher's message menu: a fixed list of five entries, and tapping one opens its
 * activity with the entry's map copied into the launch intent. The entry at index 4 is the only
 * one with a badge count and live preview text. onStart refreshes that preview from MsgDao for the
 * current sid and registers a broadcast receiver that updates both the count and the preview when
 * new messages arrive. The unread count is kept in MyApp, so clearing it on click also holds when
 * the list is rebuilt.
 */
package jxzg.com.jxzgteacher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxzg.com.jxzgteacher.Dao.impl.MsgDao;
import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.UI.JxMsg;
import jxzg.com.jxzgteacher.UI.Luntan;
import jxzg.com.jxzgteacher.UI.Msg;
import jxzg.com.jxzgteacher.UI.ZuoyeMsg;
import jxzg.com.jxzgteacher.adapter.CommonAdapter;
import jxzg.com.jxzgteacher.adapter.ViewHolder;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.tool.MyWeb;
import jxzg.com.jxzgteacher.vo.MenuVo;

public class NewsFragment extends Fragment {

	private View mBaseView;
	private TextView titleView;
	private View titleView_V6;
	private ListView mListView;
	private CommonAdapter<MenuVo> mAdapter;
	private List<MenuVo> menuList;
	private Context mContext;

	private String sid;

	private boolean isShowV6;

	private MyApp myApp;

	private final String TAG="NewsFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused when the view is recreated, but findView and init still run
		// on every call, so the menu list and adapter are rebuilt each time.
		if (mBaseView == null) {
			mBaseView = inflater.inflate(R.layout.fragment_news, null);
		}
		// MyApp supplies the sid, the V6 flag and the unread count used below.
		myApp = (MyApp) getActivity().getApplicationContext();
		mContext = mBaseView.getContext();
		findView();
		init();
		return mBaseView;
	}

	private void findView() {

		titleView_V6 = mBaseView.findViewById(R.id.title_bar1).findViewById(
				R.id.titleview_V6);
		titleView = (TextView) mBaseView.findViewById(R.id.title_bar1)
				.findViewById(R.id.title_text);
		mListView = (ListView) mBaseView.findViewById(R.id.menu_list);
	}

	private void init() {
		// Read once here; onStart uses this cached flag to show or hide the V6 title marker.
		isShowV6 = myApp.isShowV6();
		sid=myApp.getSid();
		titleView.setText(getString(R.string.message));

		menuList = new ArrayList<>();

		// Entries are added in a fixed order, and later code reaches the last entry by index 4, so
		// inserting or reordering entries before it moves the badge and preview updates onto the
		// wrong row.
		menuList.add(new MenuVo(0, R.drawable.t_clas, "班级通知", "点击这里发送通知", 0,
				JxMsg.class, new HashMap<String, Object>() {
		}));
		menuList.add(new MenuVo(1, R.drawable.t_zuoye, "作业通知", "点击这里发送通知", 0,
				ZuoyeMsg.class, new HashMap<String, Object>() {
		}));
		menuList
				.add(new MenuVo(2, R.drawable.t_luntan, "家校论坛", "想说点什么戳这里", 0,
						Luntan.class, new HashMap<String, Object>() {
				}));

		// This map holds the extras for MyWeb, a title and a page url; the empty maps on the other
		// entries add no extras.
		menuList.add(new MenuVo(3, R.drawable.t_ziyuan, "资源中心", "戳这里查看学习资源",
				0, MyWeb.class, new HashMap<String, Object>() {
					{
						put("title", "资源中心");
						put("url", "http://resources.example:8081/?id=C_ADMIN");
					}
				}));

		// The badge starts from MyApp's stored count, so a count cleared earlier stays cleared
		// when the list is rebuilt.
		menuList.add(new MenuVo(4, R.drawable.t_school, "学校通知", "点击这里查看通知", myApp.getNewNum(),
				Msg.class, new HashMap<String, Object>() {
					{
						put("title", "学校通知");
					}
				}));

		Log.d(TAG,"menuList="+menuList);
		mListView.setAdapter(mAdapter = new CommonAdapter<MenuVo>(mContext,
				menuList, R.layout.item_news) {

			@Override
			public void convert(ViewHolder holder, final MenuVo menuVo) {
				holder.setImageResource(R.id.img, menuVo.getImg());
				holder.setText(R.id.title, menuVo.getTitle());
				holder.setText(R.id.jj, menuVo.getJj());
				// The badge is shown only for a positive count; zero or less hides it.
				if (menuVo.getNum() > 0) {
					holder.setVisible(R.id.number, true);
					holder.setText(R.id.number, menuVo.getNum().toString());
				} else {
					holder.setVisible(R.id.number, false);
				}

				holder.getConvertView().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(mContext,
										menuVo.getCls());

								// Opening this entry clears the badge both in the list and in
								// MyApp, so a later rebuild and the receiver both see zero until
								// the count is raised again.
								if (menuVo.getTitle().equals("学校通知")) {
									menuList.get(4).setNum(0);
									myApp.setNewNum(0);
									mAdapter.notifyDataSetChanged();
								}

								Map<String, Object> mm = menuVo.getM();
								if (mm != null && mm.size() > 0) {
									for (Map.Entry<String, Object> m : mm
											.entrySet()) {
										// Only Integer and String values become extras; values of
										// any other type are skipped.
										if (m.getValue() instanceof Integer) {
											intent.putExtra(m.getKey(),
													(Integer) m.getValue());
										} else if (m.getValue() instanceof String) {
											intent.putExtra(m.getKey(),
													(String) m.getValue());
										}
									}
								}
								startActivity(intent);
							}
						});
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		if (isShowV6) {
			titleView_V6.setVisibility(View.VISIBLE);
		} else {
			titleView_V6.setVisibility(View.GONE);
		}
		// recInit registers only while rec is null, so repeated onStart calls leave a single
		// receiver, which is removed in onDestroy.
		recInit();
		initMaxContent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		recDestory();
	}

	private BroadcastReceiver rec = null;

	private void recInit() {
		if (rec == null) {
			// 创建BroadcastReceiver
			rec = new MyBroadcastReceiver();
			// 动态注册receiver
			IntentFilter filter = new IntentFilter();
			filter.addAction("org.load.action.MSG");
			getActivity().registerReceiver(rec, filter);
		}
	}

	private void recDestory() {
		if (rec != null) {
			// 注销receiver
			getActivity().unregisterReceiver(rec);
			rec = null;
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts whose back extra is "1" are handled, and the row changes only while
			// MyApp's count is positive.
			if ("1".equals(intent.getStringExtra("back"))) {
				MyApp myApp = (MyApp) getActivity().getApplicationContext();
				String numStr = String.valueOf(myApp.getNewNum());

				if (myApp.getNewNum() > 0) {
					MsgDao msgDao = new MsgDao(getActivity());
					final String newsStr = msgDao.getMaxContent(sid);
					// Entry 4 takes its count from MyApp and its preview from the newest stored
					// content for the current sid.
					menuList.get(4).setNum(Integer.valueOf(numStr));
					menuList.get(4).setJj(newsStr);
					msgDao.close();
					mAdapter.notifyDataSetChanged();
				}

			}
		}

	}

	private void initMaxContent() {
		// 获取消息
		Log.d(TAG,"sid"+sid);

		MsgDao msgDao = new MsgDao(getActivity());
		final String newsStr = msgDao.getMaxContent(sid);
		msgDao.close();
		// Only the preview text is refreshed here; the badge count is left as it is.
		menuList.get(4).setJj(newsStr);
		mAdapter.notifyDataSetChanged();
	}

}
