/*
 * Checks how notices are polled, stored and shown. Each test signs in against a fresh
 * SchoolServer, runs the PollingService that the sign-in alarm would start, and waits for its
 * polling thread. Results are read from the msg table through MsgDao, from MyApp's unread count,
 * from the maxId preference, and from the notification and broadcasts the poll sends. The seeded
 * notices fill the first poll, and addNotice adds one more for a later poll.
 */
package jxzg.com.jxzgteacher;

import static jxzg.com.jxzgteacher.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import jxzg.com.jxzgteacher.Dao.impl.MsgDao;
import jxzg.com.jxzgteacher.Service.PollingService;
import jxzg.com.jxzgteacher.UI.MainActivity;
import jxzg.com.jxzgteacher.UI.Msg;
import jxzg.com.jxzgteacher.tool.MyApp;
import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final MyApp myApp = (MyApp) app;
	private SchoolServer server;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		server = AppRunner.server();
		main = AppRunner.signIn("zhanglaoshi", "123456");
	}

	/** Runs the poll that MainActivity's alarm starts, to its end. */
	private void poll() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		// Takes the intent from the alarm MainActivity scheduled, so the poll starts the way the
		// alarm would start it.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		Robolectric.buildService(PollingService.class, intent).create().startCommand(0, 1);
		// startCommand runs the service's onStartCommand; joining the PollingThread waits for the
		// work it started.
		AppRunner.joinThreads("PollingService$PollingThread");
	}

	private int stored() {
		// Reads up to 100 rows for school 1 from offset 0, which is more than any test stores.
		return new MsgDao(app).getPageItems("1", 0, 100).size();
	}

	private int broadcasts() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Counts only MSG broadcasts whose back extra is "1", so other broadcasts do not
			// count.
			if (i.getAction().equals("org.load.action.MSG") && "1".equals(i.getStringExtra("back"))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void aPollStoresNewNoticesNotifiesAndShowsTheBadge() throws Exception {
		poll();
		// The first poll stores all twelve seeded notices, counts them as unread, and saves the
		// largest id, 112, as maxId.
		assertEquals(12, stored());
		assertEquals(12, myApp.getNewNum());
		assertEquals(112, app.getSharedPreferences("jxuser", Context.MODE_PRIVATE).getLong("maxId", 0));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 carries the poll's title and opens MainActivity.
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("有新的家校通知", shadowOf(n).getContentTitle().toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, broadcasts());

		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// Row 4 of the main menu is the notice row; its number shows the unread count and jj shows
		// the newest notice's text.
		assertEquals("12", text(menu, 4, R.id.number));
		assertEquals("第12条学校通知的内容", text(menu, 4, R.id.jj));
		AppRunner.row(menu, 4).performClick();
		assertEquals(Msg.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Once the looper runs, the opened notice screen has cleared the count and the row's
		// number is gone.
		AppRunner.idle();
		assertEquals(View.GONE, AppRunner.row(menu, 4).findViewById(R.id.number).getVisibility());

		server.addNotice("1", "停课通知", "明天停课", "校办");
		poll();
		// A notice added after the count was cleared shows as 1, not 13.
		assertEquals("1", text(menu, 4, R.id.number));
		main.findViewById(R.id.buttom_my).performClick();
		main.findViewById(R.id.buttom_news).performClick();
		AppRunner.idle();
		// After switching tabs and back, the menu found anew still shows 1.
		assertEquals("1", text((ListView) main.findViewById(R.id.menu_list), 4, R.id.number));
	}

	@Test
	public void aPollWithNothingNewAddsNothingAndANewNoticeIsFound() throws Exception {
		poll();
		poll();
		assertEquals(12, stored());
		// The second poll found nothing new: the count stays at 12 and no second broadcast is
		// sent.
		assertEquals(12, myApp.getNewNum());
		assertEquals(1, broadcasts());
		server.addNotice("1", "停课通知", "明天停课", "校办");
		poll();
		assertEquals(13, stored());
		assertEquals(13, myApp.getNewNum());
		// getMaxContent gives the content of the newest notice, here the one just added.
		assertEquals("明天停课", new MsgDao(app).getMaxContent("1"));
	}

	@Test
	public void idsOfOtherLengthsAndAnOlderDatabaseKeepThePollRight() throws Exception {
		app.deleteDatabase("jxzgdb.sqlite");
		// Builds a version 2 database by hand, with the column spelled tittle and one notice whose
		// id, 99, is shorter than the seeded ids.
		SQLiteDatabase old = app.openOrCreateDatabase("jxzgdb.sqlite", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE msg (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "msgid TEXT,tittle TEXT,info TEXT,ctime TEXT,uid TEXT,sid TEXT)");
		old.execSQL("CREATE TABLE upTime (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid TEXT,cid TEXT,time TEXT)");
		old.execSQL("INSERT INTO msg (msgid,tittle,info,ctime,uid,sid) VALUES ('99','旧通知','旧的内容','2026-01-01','校办','1')");
		old.setVersion(2);
		old.close();
		poll();
		poll();
		// The old row plus the twelve new ones make 13 rows, yet only the twelve count as unread.
		assertEquals(13, stored());
		assertEquals(12, myApp.getNewNum());
		// The newest content is still the twelfth notice, so '99' does not rank above the
		// three-digit ids as it would in text order.
		assertEquals("第12条学校通知的内容", new MsgDao(app).getMaxContent("1"));
	}

	@Test
	public void noSchoolOrNoNetworkAsksNothing() throws Exception {
		// An empty school id, and then no active network, each make the poll ask nothing: nothing
		// is stored and no broadcast is sent.
		myApp.setSid("");
		poll();
		myApp.setSid("1");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		poll();
		assertEquals(0, stored());
		assertEquals(0, broadcasts());
	}

	@Test
	public void theNoticeListPagesByTenAndReloadsOnTheBroadcast() throws Exception {
		poll();
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		AppRunner.row(menu, 4).performClick();
		Msg msg = (Msg) AppRunner.next(main);
		ListView list = (ListView) msg.findViewById(R.id.msgview);
		AppRunner.waitFor(() -> list.getAdapter() != null);
		// Ten notices, newest first, plus the load-more footer at row 10.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("学校通知12", text(list, 0, R.id.tittle));
		Button more = (Button) AppRunner.row(list, 10).findViewById(R.id.loadMoreButton);
		more.performClick();
		AppRunner.waitFor(() -> "无更多数据".equals(more.getText().toString()));
		// The footer click adds the two remaining notices, 2 and 1, after the first ten, giving 13
		// rows.
		assertEquals(13, list.getAdapter().getCount());
		assertEquals("学校通知2", text(list, 10, R.id.tittle));

		server.addNotice("1", "停课通知", "明天停课", "校办");
		// The poll's broadcast makes the open Msg screen reload from its first page, so the list
		// is back to 11 rows, led by the new notice, and the footer text resets.
		poll();
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("停课通知", text(list, 0, R.id.tittle));
		assertEquals("加载更多", more.getText().toString());
	}
}
