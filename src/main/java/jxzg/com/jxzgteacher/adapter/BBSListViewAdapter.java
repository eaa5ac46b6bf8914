/*
 * Shows the forum's thread list, inflating one luntanlist row for each map in items. Each row is
 * filled with the title, the poster's name, the avatar, the click and reply counts and the last
 * reply time. Tapping a row starts LuntanXx with that row's id and title as extras. clear and
 * addItem change the caller's list in place, and the adapter reads that list on every getCount and
 * getView.
 */
package jxzg.com.jxzgteacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.UI.LuntanXx;

public class BBSListViewAdapter extends BaseAdapter

{// 论坛列表适配器类

    private LayoutInflater inflater;

    private List<Map<String, String>> items;// 显示的数据 名字 时间 回复 封面等

    // 头像图片资源
    private static int[] faceType = new int[] { R.drawable.face001,
            R.drawable.face001, R.drawable.face002, R.drawable.face003,
            R.drawable.face004, R.drawable.face005, R.drawable.face006,
            R.drawable.face007, R.drawable.face008, R.drawable.face009,
            R.drawable.face010, R.drawable.face011, R.drawable.face012,
            R.drawable.face013, R.drawable.face014, R.drawable.face015,
            R.drawable.face016 };

    /**
     * The list is stored by reference, so the adapter and its caller share one list.
     */
    public BBSListViewAdapter(Context context, List<Map<String, String>> items)
    {
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        // The id is just the position, and it changes when items before it are removed or cleared.
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // An inflated or recycled row has every field set again below, so reused rows show
            // only the current thread.
            convertView = inflater.inflate(R.layout.luntanlist, null);
        }
        ImageView pic = (ImageView) convertView.findViewById(R.id.bbslistpic);// 论坛到详情的图片
        TextView title = (TextView) convertView.findViewById(R.id.bbslisttitle);// 论坛帖子的标题
        TextView name = (TextView) convertView.findViewById(R.id.bbslistname);// 论坛帖子用户名
        ImageView face = (ImageView) convertView.findViewById(R.id.bbslistface);// 帖子人头像图片
        TextView reply = (TextView) convertView.findViewById(R.id.bbslistreply);// 帖子活跃和回复数
        TextView lasttime = (TextView) convertView
                .findViewById(R.id.bbslistlastupdate);// 帖子 更新时间
        // 设置
        pic.setImageResource(R.drawable.face3);// 设置帖子图片
        title.setText(items.get(position).get("title"));
        name.setText(items.get(position).get("uname"));
        // An empty bc maps to index 0, and a bc of "12" picks face012; values must be numeric and
        // lie from 0 to 16.
        int f = Integer.parseInt("".equals(items.get(position).get("bc")) ? "0"
                : items.get(position).get("bc"));// 头像
        int facepic = faceType[f];// 头像取值
        face.setImageResource(facepic);// 修改头像
        // With click "12" and reply "3", the row reads "活跃：12 回复：3".
        reply.setText("活跃：" + items.get(position).get("click") + " 回复："
                + items.get(position).get("reply"));// 活跃和回复
        lasttime.setText(items.get(position).get("rpTime"));// 最后更新时间
        // 监听

        convertView.setOnClickListener(new View.OnClickListener()
        { // 点击之后的动作
            @Override
            public void onClick(View v)
            {
                // A new listener is set on every bind, so a recycled row opens the thread at its
                // current position, using the inflater's context to start the activity.
                Intent newintent = new Intent(inflater.getContext(),
                        LuntanXx.class);
                // LuntanXx receives the thread's id and title under the extras "id" and "title".
                newintent.putExtra("id", items.get(position).get("id"));
                newintent.putExtra("title", items.get(position).get("title"));
                inflater.getContext().startActivity(newintent);
            }
        });
        return convertView;
    }

    /**
     * 清空数据
     */
    public void clear()
    {

        // Empties the caller's list itself, and the list view shows the change only after
        // notifyDataSetChanged.
        items.clear();
    }

    public void addItem(Map<String, String> item)
    {
        // Appends to the shared list, and the new row appears after the next notifyDataSetChanged.
        items.add(item);
    }

}
