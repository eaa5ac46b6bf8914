/*
 * Shows the posts of one forum thread, with one luntancontent row for each map in items. Each row
 * gets a fixed picture, the poster's name, an avatar picked by the bc value, the post time and
 * text, and a floor label derived from the row position. addItem appends to the same list the
 * adapter reads from, and the list view redraws only after notifyDataSetChanged is called.
 */
package jxzg.com.jxzgteacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jxzg.com.jxzgteacher.R;

//论坛帖子的适配器类
public class BBSContentViewAdapter extends BaseAdapter
{
    /**
     * The caller's list is kept by reference, so changes made by the caller or by addItem show up
     * at the next getCount and getView.
     */
    private List<Map<String, String>> items;
    private LayoutInflater inflater;
    /**
     * The array has 17 entries, and index 0 and 1 both give face001, so bc values from 0 to 16
     * select an avatar.
     */
    private static int[] faceType = new int[] { R.drawable.face001,
            R.drawable.face001, R.drawable.face002, R.drawable.face003,
            R.drawable.face004, R.drawable.face005, R.drawable.face006,
            R.drawable.face007, R.drawable.face008, R.drawable.face009,
            R.drawable.face010, R.drawable.face011, R.drawable.face012,
            R.drawable.face013, R.drawable.face014, R.drawable.face015,
            R.drawable.face016 };

    public BBSContentViewAdapter(Context context,
            List<Map<String, String>> items)
    {
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the id, so ids shift whenever an earlier item is added or
        // removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused, and every view in it is set again below, so no stale text or
        // image from its earlier post remains.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.luntancontent, null);
        }
        ImageView bbspic = (ImageView) convertView
                .findViewById(R.id.bbscontentpic);// 左边图片
        TextView bbsuname = (TextView) convertView
                .findViewById(R.id.bbscontentname);// 用户名
        ImageView bbsface = (ImageView) convertView
                .findViewById(R.id.bbscontentface);// 头像
        TextView bbstime = (TextView) convertView
                .findViewById(R.id.bbscontentsettime);// 发帖时间
        TextView bbscontent = (TextView) convertView
                .findViewById(R.id.bbscontentmain);// 帖子内容
        TextView bbsorder = (TextView) convertView
                .findViewById(R.id.bbscontentorder);// 楼层
        bbspic.setImageResource(R.drawable.face3);
        // An empty bc becomes "0"; a bc of "5" picks index 5, face005, and the value must be a
        // numeric string.
        int f = Integer.parseInt("".equals(items.get(position).get("bc")) ? "0"
                : items.get(position).get("bc"));
        int facepic = faceType[f];
        bbsuname.setText(items.get(position).get("uname"));
        bbsface.setImageResource(facepic);
        String order;
        // The first post gets the opening-post label, and later ones get their position as floor
        // number, so position 3 shows "3楼".
        if (position == 0)
        {
            order = "楼主";
        }
        else
        {
            order = position + "楼";
        }
        bbsorder.setText(order);
        bbstime.setText(items.get(position).get("stime"));
        bbscontent.setText(items.get(position).get("info"));
        return convertView;
    }

    /**
     * Appends to the shared list without redrawing.
     */
    public void addItem(Map<String, String> item)
    {
        items.add(item);
    }
}
