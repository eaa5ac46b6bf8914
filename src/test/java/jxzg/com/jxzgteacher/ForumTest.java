/*
 * Opens the forum from the main screen's menu after signing in, then checks topic paging, opening
 * a thread, posting a topic and posting replies, reading the server's state back through
 * MainService. Each page holds ten entries plus a footer button whose text changes once no more
 * data comes. More is loaded either by clicking the footer or by calling the activity's
 * OnScrollListener methods directly, followed by joining the activity's inner threads before
 * anything is counted.
 */
package jxzg.com.jxzgteacher;

import static jxzg.com.jxzgteacher.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jxzg.com.jxzgteacher.Service.MainService;
import jxzg.com.jxzgteacher.UI.AddLuntan;
import jxzg.com.jxzgteacher.UI.Luntan;
import jxzg.com.jxzgteacher.UI.LuntanXx;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	private Luntan luntan;
	private ListView topics;

	@Before
	public void openTheForum() throws Exception {
		AppRunner.server();
		Activity main = AppRunner.signIn("zhanglaoshi", "123456");
		// Row 2 of the main screen's menu opens the forum list.
		AppRunner.row((ListView) main.findViewById(R.id.menu_list), 2).performClick();
		luntan = (Luntan) AppRunner.next(main);
		topics = (ListView) luntan.findViewById(R.id.luntan_listview);
		// Tests read the adapter directly, so setup must not return before the list has one.
		AppRunner.waitFor(() -> topics.getAdapter() != null);
	}

	private static Button footer(ListView list) {
		// The footer is the last adapter row; building it through getView gives the button with
		// its click listener set.
		return (Button) AppRunner.row(list, list.getAdapter().getCount() - 1).findViewById(R.id.loadMoreButton);
	}

	/** The list stops twice with its footer, the eleventh row, last on screen. */
	private static void scrollToTheEndTwice(AbsListView.OnScrollListener screen, ListView list) {
		// First visible 1 with 10 visible out of 11 puts the last row, index 10 and the footer, at
		// the bottom of the screen, because 1 + 10 = 11.
		screen.onScroll(list, 1, 10, 11);
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void topicsComeTenAtATimeAndOpenTheirThread() throws Exception {
		// Ten topics, newest first, plus the footer.
		assertEquals(11, topics.getAdapter().getCount());
		assertEquals("话题11", text(topics, 0, R.id.bbslisttitle));
		assertEquals("张老师", text(topics, 0, R.id.bbslistname));
		assertEquals("活跃：33 回复：12", text(topics, 0, R.id.bbslistreply));
		scrollToTheEndTwice(luntan, topics);
		// The page load runs on a Luntan inner thread; joining it makes the count final before it
		// is checked.
		AppRunner.joinThreads("Luntan$");
		assertEquals("暂无更多", footer(topics).getText().toString());
		// The second page adds the one remaining topic, so 10 + 1 topics plus the footer make 12
		// rows.
		assertEquals(12, topics.getAdapter().getCount());
		assertEquals("话题1", text(topics, 10, R.id.bbslisttitle));

		// Row 1 is the second-newest topic, id 10; its intent carries the id and title to the
		// thread screen.
		AppRunner.row(topics, 1).performClick();
		Intent thread = shadowOf(luntan).getNextStartedActivity();
		assertEquals(LuntanXx.class.getName(), thread.getComponent().getClassName());
		assertEquals("10", thread.getStringExtra("id"));
		assertEquals("话题10", thread.getStringExtra("title"));
	}

	@Test
	public void aNewTopicIsSentAndThePulledDownListShowsItFirst() throws Exception {
		// Loads every topic first so the footer shows its no-more text, which the pull-down
		// refresh later has to reset.
		footer(topics).performClick();
		AppRunner.waitFor(() -> "暂无更多".equals(footer(topics).getText().toString()));
		luntan.findViewById(R.id.right_btn).performClick();
		AddLuntan add = (AddLuntan) AppRunner.next(luntan);
		EditText title = (EditText) add.findViewById(R.id.luntantitleEdit);
		EditText content = (EditText) add.findViewById(R.id.luntanContentEdit);
		Button send = (Button) add.findViewById(R.id.addluntanbtn);
		content.setText("好吗");
		// Whether send can be clicked follows the content text: the first content leaves it
		// unclickable and the second makes it clickable.
		assertFalse(send.isClickable());
		content.setText("春游安排");
		assertTrue(send.isClickable());
		send.performClick();
		// With an empty title, the send is refused with a toast.
		assertEquals("标题内容不能为空", AppRunner.toast());

		// The saved port is put back after the failed send so that later requests reach the server
		// again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		title.setText("春游");
		send.performClick();
		AppRunner.waitFor(() -> "发表失败".equals(AppRunner.toast()));
		System.setProperty("http.proxyPort", port);
		// Asking for up to 20 topics still returns 11, so the failed send stored nothing.
		assertEquals(11, new JSONArray(MainService.getBBSList("1", 0, 20)).length());

		((RadioGroup) add.findViewById(R.id.luntanfaceGroup)).check(R.id.face005);
		// The chosen face005 reaches the server as bc 5, as the check of the newest topic shows.
		send.performClick();
		AppRunner.waitFor(add::isFinishing);
		assertEquals("发表成功", AppRunner.toast());
		JSONObject first = new JSONArray(MainService.getBBSList("1", 0, 1)).getJSONObject(0);
		assertEquals("春游", first.getString("title"));
		assertEquals("5", first.getString("bc"));

		// A 400-pixel downward drag that ends in ACTION_UP sets off the pull-down refresh; the
		// events share downTime t and are 100 ms apart.
		View pull = luntan.findViewById(R.id.refreshable_view);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 500, 0));
		AppRunner.waitFor(() -> text(topics, 0, R.id.bbslisttitle).equals("春游"));
		assertEquals("春游安排", ((java.util.Map<?, ?>) topics.getAdapter().getItem(0)).get("info"));
		// After the refresh, the list is back to one page of ten plus the footer, and the footer
		// shows its load-more text again.
		assertEquals(11, topics.getAdapter().getCount());
		assertEquals("加载更多", footer(topics).getText().toString());
	}

	@Test
	public void aThreadPagesItsRepliesByTen() throws Exception {
		AppRunner.row(topics, 0).performClick();
		LuntanXx thread = (LuntanXx) AppRunner.next(luntan);
		ListView rows = (ListView) thread.findViewById(R.id.luntanxxview);
		AppRunner.waitFor(() -> rows.getAdapter() != null);
		// Row 0 is the topic's own post, rows 1 to 9 are replies numbered by floor, and row 10 is
		// the footer.
		assertEquals(11, rows.getAdapter().getCount());
		assertEquals("楼主", text(rows, 0, R.id.bbscontentorder));
		assertEquals("第11个话题的内容", text(rows, 0, R.id.bbscontentmain));
		assertEquals("9楼", text(rows, 9, R.id.bbscontentorder));
		scrollToTheEndTwice(thread, rows);
		AppRunner.joinThreads("LuntanXx$");
		assertEquals("暂无更多", footer(rows).getText().toString());
		// After the second page, 14 rows hold the post, twelve replies and the footer.
		assertEquals(14, rows.getAdapter().getCount());
		assertEquals("第12条回复", text(rows, 12, R.id.bbscontentmain));
	}

	@Test
	public void aReplyIsSentAndShownInTheThread() throws Exception {
		AppRunner.row(topics, 1).performClick();
		LuntanXx thread = (LuntanXx) AppRunner.next(luntan);
		ListView rows = (ListView) thread.findViewById(R.id.luntanxxview);
		AppRunner.waitFor(() -> rows.getAdapter() != null);
		// Topic 10 has its post and one reply, plus the footer: 3 rows.
		assertEquals(3, rows.getAdapter().getCount());
		EditText box = (EditText) thread.findViewById(R.id.luntanContentEdit);
		box.setText("谢谢分享");
		((RadioGroup) thread.findViewById(R.id.luntanfaceGroup)).check(R.id.face003);
		thread.findViewById(R.id.addluntanbtn).performClick();
		AppRunner.waitFor(() -> "发表成功".equals(AppRunner.toast()));
		// The new reply is inserted before the footer as floor 2, and the input box is cleared.
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("2楼", text(rows, 2, R.id.bbscontentorder));
		assertEquals("谢谢分享", text(rows, 2, R.id.bbscontentmain));
		assertEquals("", box.getText().toString());
		JSONObject reply = new JSONArray(MainService.getBBSContent(10, 2, 1)).getJSONObject(0);
		// The server stores the reply with a Re: title and face 3, and updates the topic's reply
		// count and last replier.
		assertEquals("Re:话题10", reply.getString("title"));
		assertEquals("3", reply.getString("bc"));
		JSONObject topic = new JSONArray(MainService.getBBSList("1", 1, 1)).getJSONObject(0);
		assertEquals("2", topic.getString("reply"));
		assertEquals("张老师", topic.getString("rper"));

		// Replies one by one: the one sent while the thread holds ten rows shows too.
		for (int n = 5; n <= 12; n++) {
			box.setText("回复" + n);
			thread.findViewById(R.id.addluntanbtn).performClick();
			// n is copied into an effectively final local for the lambda; it is also the expected
			// row count, since each reply adds one row to the 4 already there.
			int count = n;
			AppRunner.waitFor(() -> rows.getAdapter().getCount() == count);
		}
		// Row 10, just before the footer at row 11, holds the last reply sent.
		assertEquals("回复12", text(rows, 10, R.id.bbscontentmain));
	}
}
