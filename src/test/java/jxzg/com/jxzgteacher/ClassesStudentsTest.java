/*
 * Signs in with the seeded teacher account against a freshly started SchoolServer, opens the my
 * tab, and drives the class, student and sent-record screens from its rows. setUp starts the
 * server again before each test, so each test begins from the seeded data. Caching is checked by
 * setting the HTTP proxy port to 1, so requests cannot reach the server, and then showing that the
 * lists still fill from stored data. Expiry is forced by backdating the stored load time just past
 * its window.
 */
package jxzg.com.jxzgteacher;

import static jxzg.com.jxzgteacher.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jxzg.com.jxzgteacher.Dao.impl.ClassesDao;
import jxzg.com.jxzgteacher.Dao.impl.UpTimeDao;
import jxzg.com.jxzgteacher.UI.StuActivity;
import jxzg.com.jxzgteacher.tool.MyApp;

@RunWith(RobolectricTestRunner.class)
public class ClassesStudentsTest {
	private FragmentActivity main;
	private MyApp myApp;

	@Before
	public void openTheMyTab() throws Exception {
		AppRunner.server();
		main = (FragmentActivity) AppRunner.signIn("zhanglaoshi", "123456");
		myApp = (MyApp) main.getApplicationContext();
		main.findViewById(R.id.buttom_my).performClick();
		// Runs the tab's fragment transaction at once, so the my tab's rows exist before a test
		// clicks them.
		main.getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Clicks a my-tab row, sets up the activity that the click asked for, and waits until the
	 * given list has at least one row, so that callers read loaded rows.
	 */
	private ListView open(int row, int list) throws Exception {
		main.findViewById(row).performClick();
		ListView view = (ListView) AppRunner.next(main).findViewById(list);
		AppRunner.waitFor(() -> view.getAdapter().getCount() > 0);
		return view;
	}

	private static void serverDown() {
		// Port 1 on the proxy setting makes the app's later requests fail to connect.
		System.setProperty("http.proxyPort", "1");
	}

	@Test
	public void theClassesAreKeptForThirtyMinutes() throws Exception {
		ListView classes = open(R.id.my_class, R.id.class_listView);
		assertEquals(3, classes.getAdapter().getCount());
		assertEquals("一年级一班", text(classes, 0, R.id.class_name));
		assertEquals(200, myApp.getInputL());

		serverDown();
		// The server is unreachable, yet the list still reaches three rows, so this second open is
		// served from the classes kept by the first.
		main.findViewById(R.id.my_class).performClick();
		ListView cached = (ListView) AppRunner.next(main).findViewById(R.id.class_listView);
		AppRunner.waitFor(() -> cached.getAdapter().getCount() == 3);

		// Moves the class time back by 31 minutes, one minute past the 30-minute window, so the
		// next open counts the kept classes as expired and asks the server again.
		myApp.setClsDate(System.currentTimeMillis() - 31 * 60 * 1000);
		main.findViewById(R.id.my_class).performClick();
		ListView expired = (ListView) AppRunner.next(main).findViewById(R.id.class_listView);
		// Joins ClassActivity's inner threads so the failed refresh has ended before the rows are
		// counted; the three remaining rows show that a failed refresh keeps the stored classes.
		AppRunner.joinThreads("ClassActivity$");
		assertEquals(3, expired.getAdapter().getCount());
	}

	@Test
	public void eachClassIsATabOfItsStudentsReadFromTheTableForThreeHours() throws Exception {
		main.findViewById(R.id.my_stu).performClick();
		StuActivity stu = (StuActivity) AppRunner.next(main);
		ViewPager pager = (ViewPager) stu.findViewById(R.id.pager);
		AppRunner.waitFor(() -> pager.getAdapter().getCount() == 3);
		assertEquals("一年级一班", pager.getAdapter().getPageTitle(0).toString());
		assertEquals("二年级一班", pager.getAdapter().getPageTitle(2).toString());
		ListView first = students(stu, 0);
		assertEquals("刘小明", text(first, 0, R.id.stu_name));
		// A positive time saved for the pair ("1", "11") shows that the student load recorded when
		// it ran.
		assertTrue(new UpTimeDao(stu).getTime("1", "11") > 0);

		serverDown();
		StuActivity again = (StuActivity) open2();
		// With the server unreachable, the first tab still lists three students, read from the
		// stored table.
		assertEquals(3, students(again, 0).getAdapter().getCount());

		// Sets that time to three hours and one second ago, just past the three-hour window, so
		// the next open treats the stored students as stale.
		new UpTimeDao(stu).saveOrUpdate("1", "11", System.currentTimeMillis() - 3 * 3600 * 1000 - 1000);
		StuActivity expired = (StuActivity) open2();
		ViewPager p = (ViewPager) expired.findViewById(R.id.pager);
		AppRunner.waitFor(() -> p.getAdapter().getCount() == 3);
		AppRunner.waitFor(() -> expired.getSupportFragmentManager().getFragments() != null);
		AppRunner.joinThreads("StuFragment$");
		// Once the StuFragment threads end, the first page still shows the three stored rows,
		// because the server could not be reached.
		ListView stored = (ListView) expired.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.stu_listView);
		assertEquals(3, stored.getAdapter().getCount());

		// An activity that is only created shows a dialog; destroying it must dismiss that dialog.
		ActivityController<StuActivity> left = Robolectric.buildActivity(StuActivity.class).create();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		left.destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private StuActivity open2() throws Exception {
		main.findViewById(R.id.my_stu).performClick();
		return (StuActivity) AppRunner.next(main);
	}

	private static ListView students(StuActivity stu, int page) throws Exception {
		ViewPager pager = (ViewPager) stu.findViewById(R.id.pager);
		// getFragments can be null before the pager adds fragments, so the wait checks for null
		// before it checks the size at the page index.
		AppRunner.waitFor(() -> pager.getAdapter().getCount() == 3 && stu.getSupportFragmentManager().getFragments() != null
				&& stu.getSupportFragmentManager().getFragments().size() > page);
		ListView list = (ListView) stu.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.stu_listView);
		AppRunner.waitFor(() -> list.getAdapter().getCount() == 3);
		return list;
	}

	@Test
	public void sentRecordsComeTenAtATime() throws Exception {
		ListView groups = open(R.id.zf_jl, R.id.msglog);
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals("内容：组发作业", text(groups, 0, R.id.info));
		// Receivers of a group record are joined with commas in one line.
		assertEquals("接收：刘小明,陈小红", text(groups, 0, R.id.clsName));

		ListView classes = open(R.id.qf_jl, R.id.msglog);
		// Ten records plus the load-more footer make 11 rows, with the footer as row 10.
		assertEquals(11, classes.getAdapter().getCount());
		assertEquals("内容：群发通知11", text(classes, 0, R.id.info));
		assertEquals("时间：2026-10-11 15:00:00", text(classes, 0, R.id.ctime));
		Button more = (Button) AppRunner.row(classes, 10).findViewById(R.id.loadMoreButton);
		// The footer click fetches the next page, here one record, so the count goes from 11 to 12
		// and the footer switches to its no-more text.
		more.performClick();
		AppRunner.waitFor(() -> "无更多数据".equals(more.getText().toString()));
		assertEquals(12, classes.getAdapter().getCount());
		assertEquals("内容：群发通知1", text(classes, 10, R.id.info));
	}

	@Test
	public void classesAreSavedInTheirTable() {
		ClassesDao dao = new ClassesDao(main);
		// The JSON keys are partly Chinese; the check below shows they end up in the cid, name and
		// bzr columns of the classes table.
		dao.save("[{\"id\":\"11\",\"名字\":\"一年级一班\",\"sid\":\"1\",\"开班时间\":\"2024-09-01\",\"学制\":\"6\",\"班主任\":\"张老师\"}]");
		List<ContentValues> rows = dao.getList("select cid, name, bzr from classes", null);
		assertEquals(1, rows.size());
		assertEquals("一年级一班", rows.get(0).getAsString("name"));
		assertEquals("张老师", rows.get(0).getAsString("bzr"));
	}
}
