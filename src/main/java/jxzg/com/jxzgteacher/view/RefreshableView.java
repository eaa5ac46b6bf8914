package jxzg.com.jxzgteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-down-to-refresh around the ListView it holds: pulling the list down from its top shows a
 * header, and letting go past the header's height runs the listener's onRefresh on a worker
 * thread until finishRefreshing hides the header again.
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_DONE = 3;

	private final TextView header;
	private final int headerHeight;
	private ListView listView;
	private PullToRefreshListener listener;
	private int status = STATUS_DONE;
	private float yDown;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 50 dp converted to pixels.
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative top margin equal to the header's height hides it above the list. Changing
		// that margin slides the header in and out.
		params.topMargin = -headerHeight;
		addView(header, 0, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The list must be the single XML child. It sits at index 1, after the header added in the
		// constructor.
		listView = (ListView) getChildAt(1);
	}

	/** id names the list whose refresh this is. */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		this.listener = listener;
	}

	/** Sees every touch before the list: a pull down from the list's top moves the header. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			yDown = event.getRawY();
		}
		View first = listView.getChildAt(0);
		// An empty list counts as being at the top.
		boolean atTop = first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
		// Touches on a scrolled list, or during a refresh, pass to the list unchanged.
		if (!atTop || status == STATUS_REFRESHING) {
			return super.dispatchTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - yDown);
			// Upward moves from rest also go to the list.
			if (distance <= 0 && status == STATUS_DONE) {
				break;
			}
			// The header follows half the finger's travel. A distance of 240 with headerHeight 100
			// gives 120, which is past 100, so letting go refreshes.
			status = distance / 2 > headerHeight ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			header.setText(status == STATUS_RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉可以刷新");
			// The top margin runs from -headerHeight (hidden) up to +headerHeight, because the
			// pull is capped at twice the header's height.
			setHeaderTop(Math.max(0, Math.min(distance / 2, 2 * headerHeight)) - headerHeight);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (status == STATUS_RELEASE_TO_REFRESH) {
				status = STATUS_REFRESHING;
				header.setText("正在刷新...");
				setHeaderTop(0);
				// onRefresh runs off the main thread and must end in finishRefreshing. Until then
				// status stays REFRESHING and pulls are ignored.
				new Thread() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRefresh();
						}
					}
				}.start();
				return true;
			} else if (status == STATUS_PULL_TO_REFRESH) {
				status = STATUS_DONE;
				setHeaderTop(-headerHeight);
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/** Hides the header; may be called from any thread. */
	public void finishRefreshing() {
		// Posted so that status and layout change on the main thread.
		post(new Runnable() {
			@Override
			public void run() {
				status = STATUS_DONE;
				setHeaderTop(-headerHeight);
			}
		});
	}

	private void setHeaderTop(int top) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = top;
		header.setLayoutParams(params);
	}
}
