/*
 * Feeds a list of message rows, one ContentValues per message keyed by msg table column names,
 * into show_msg item views. The adapter keeps the caller's list itself rather than a copy, so
 * addItem and removeItem change that same list.
 */
package jxzg.com.jxzgteacher.Dao;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jxzg.com.jxzgteacher.R;

/**
 * 消息
 */
@TargetApi(11)
public class MsgViewAdapter extends BaseAdapter {

	private List<ContentValues> items;
	private LayoutInflater inflater;

	public MsgViewAdapter(Context context, List<ContentValues> contentValuesList) {
		this.items = contentValuesList;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id, so ids shift after removeItem.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Recycled rows are reused instead of being inflated again.
		if (convertView == null) {
			view = inflater.inflate(R.layout.show_msg, null);
		} else {
			view = convertView;
		}

		int msgid = Integer.valueOf(items.get(position).get("msgid").toString());
		
		TextView tittle = (TextView) view.findViewById(R.id.tittle);
		TextView news_content = (TextView) view.findViewById(R.id.news_content);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView uname = (TextView) view.findViewById(R.id.uname);

		// Each row must hold non-null tittle, info, ctime and uid values; a missing key makes get
		// return null and toString throw.
		tittle.setText(items.get(position).get("tittle").toString());
		news_content.setText(items.get(position).get("info").toString());
		time.setText(items.get(position).get("ctime").toString());
		uname.setText(items.get(position).get("uid").toString());
		
		return view;
	}

	/**
	 * Neither method notifies observers, so the caller must call notifyDataSetChanged afterwards
	 * for the list to redraw.
	 */
	public void addItem(ContentValues contentValues) {
		items.add(contentValues);
	}

	public void removeItem(int index) {
		items.remove(index);
	}

}
