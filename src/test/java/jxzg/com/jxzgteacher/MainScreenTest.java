/*
 * Signs in against a fresh SchoolServer and exercises the main screen: the bottom tabs and the
 * fragment each one puts in fl_content, the polling alarm, the update offer, the redirect to login
 * when no teacher is signed in, and the screens each tab's rows open. Most checks read the intent
 * the activity asked to start, through Robolectric's shadows, instead of starting it; those that
 * need the opened screen go through AppRunner.next. Dialog buttons are clicked and the main looper
 * idled, so their handlers have run before anything is checked.
 */
package jxzg.com.jxzgteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import jxzg.com.jxzgteacher.Dao.impl.MsgDao;
import jxzg.com.jxzgteacher.Service.PollingService;
import jxzg.com.jxzgteacher.UI.ClassActivity;
import jxzg.com.jxzgteacher.UI.JxMsg;
import jxzg.com.jxzgteacher.UI.LoginActivity;
import jxzg.com.jxzgteacher.UI.Luntan;
import jxzg.com.jxzgteacher.UI.MainActivity;
import jxzg.com.jxzgteacher.UI.Msg;
import jxzg.com.jxzgteacher.UI.MsgLog;
import jxzg.com.jxzgteacher.UI.StuActivity;
import jxzg.com.jxzgteacher.UI.ZuoyeMsg;
import jxzg.com.jxzgteacher.fragment.MessageFragment;
import jxzg.com.jxzgteacher.fragment.MoreFragment;
import jxzg.com.jxzgteacher.fragment.MyFragment;
import jxzg.com.jxzgteacher.fragment.NewsFragment;
import jxzg.com.jxzgteacher.fragment.XuexiFragment;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.tool.MyWeb;
import jxzg.com.jxzgteacher.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * wurl is the base of the pages that the app tab and MyWeb load, and the expected URLs are
	 * built from it.
	 */
	private final String wurl = app.getString(R.string.wurl);

	@Before
	public void setUp() throws Exception {
		AppRunner.server();
	}

	@Test
	public void tabsSwapTheirFragmentsAndPollingIsScheduled() throws Exception {
		FragmentActivity main = (FragmentActivity) AppRunner.signIn("zhanglaoshi", "123456");
		int[] buttons = { R.id.buttom_news, R.id.buttom_yingyong, R.id.buttom_more, R.id.buttom_my };
		Class<?>[] tabs = { NewsFragment.class, XuexiFragment.class, MoreFragment.class, MyFragment.class };
		for (int i = buttons.length - 1; i >= 0; i--) {
			main.findViewById(buttons[i]).performClick();
			// Commits the tab's fragment replacement at once so findFragmentById sees it.
			main.getSupportFragmentManager().executePendingTransactions();
			assertTrue(tabs[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fl_content)));
			// Only the current tab's button is disabled and the other three stay enabled, so the
			// current tab cannot be clicked again.
			for (int b : buttons) {
				assertEquals(b != buttons[i], main.findViewById(b).isEnabled());
			}
		}
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		// The repeating interval is 180000 ms, three minutes, and its PendingIntent starts
		// PollingService with that service's ACTION.
		assertEquals(180000, alarm.getIntervalMs());
		Intent poll = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PollingService.class.getName(), poll.getComponent().getClassName());
		assertEquals(PollingService.ACTION, poll.getAction());
	}

	@Test
	public void aNewerVersionOnTheServerOffersTheDownload() throws Exception {
		// A newer version on the server makes sign-in end with the update dialog.
		AppRunner.server().setVersion("2.0", "修正问题");
		MainActivity main = (MainActivity) AppRunner.signIn("zhanglaoshi", "123456");
		AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本提醒", shadowOf(dialog).getTitle().toString());
		// Accepting the dialog asks for a VIEW intent on the apk under nurl's /up path.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(app.getString(R.string.nurl) + "/up/jxapp_teacher.apk", download.getDataString());
	}

	@Test
	public void withoutASignedInTeacherTheMainScreenGoesToLogin() {
		// finish() in onCreate: Android goes on to onDestroy, without starting the screen
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAppTabLoadsItsPageAndItsScriptOpensScreens() throws Exception {
		FragmentActivity main = (FragmentActivity) AppRunner.signIn("zhanglaoshi", "123456");
		main.findViewById(R.id.buttom_yingyong).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		WebView web = (WebView) main.findViewById(R.id.yingyongWebView);
		// The app tab loads the index page under wurl, ending in a bare '?'.
		assertEquals(wurl + "/m/hztg/index.asp?", shadowOf(web).getLastLoadedUrl());
		// The script bridge is registered as jxappjs; calling its methods here does what a call
		// from the page's script would do.
		XuexiFragment.JavaScriptInterface js = (XuexiFragment.JavaScriptInterface) shadowOf(web).getJavascriptInterface("jxappjs");
		js.toMyActivity("校园新闻", "http://wap.school-app.example/m/news.html");
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWeb.class.getName(), page.getComponent().getClassName());
		assertEquals("校园新闻", page.getStringExtra("title"));
		assertEquals("http://wap.school-app.example/m/news.html", page.getStringExtra("url"));
		// toNetworkSettings opens the system wireless settings.
		js.toNetworkSettings();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		// With the web view able to go back, the right button of title_bar4 goes back exactly one
		// page.
		shadowOf(web).setCanGoBack(true);
		main.findViewById(R.id.title_bar4).findViewById(R.id.right_btn).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void theMoreTabOpensItsPagesInMyWeb() throws Exception {
		FragmentActivity main = (FragmentActivity) AppRunner.signIn("zhanglaoshi", "123456");
		main.findViewById(R.id.buttom_more).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		// rows, titles and pages are parallel: row i opens MyWeb titled titles[i] and loading wurl
		// + pages[i].
		int[] rows = { R.id.ll_gywm, R.id.ll_lxwm, R.id.ll_wxgzh };
		String[] titles = { "关于我们", "联系我们", "微信公众号" };
		String[] pages = { "/m/about.html", "/m/about2.html", "/m/wx.html" };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			MyWeb web = (MyWeb) AppRunner.next(main);
			assertEquals(titles[i], ((TextView) web.findViewById(R.id.title_text)).getText().toString());
			assertEquals(wurl + pages[i], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
			// The left title button finishes MyWeb, so each pass starts again from the main
			// screen.
			web.findViewById(R.id.left_btn).performClick();
			assertTrue(web.isFinishing());
		}
	}

	@Test
	public void theMyTabShowsTheTeacherOpensItsScreensAndSwitchesUser() throws Exception {
		FragmentActivity main = (FragmentActivity) AppRunner.signIn("zhanglaoshi", "123456");
		main.findViewById(R.id.buttom_my).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("张老师", ((TextView) main.findViewById(R.id.my_name)).getText().toString());
		assertEquals("家校号：zhanglaoshi", ((TextView) main.findViewById(R.id.my_uName)).getText().toString());
		int[] rows = { R.id.my_class, R.id.my_stu, R.id.zf_jl, R.id.qf_jl };
		Class<?>[] screens = { ClassActivity.class, StuActivity.class, MsgLog.class, MsgLog.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// The two record rows open the same MsgLog screen and differ only in the type extra: 0
			// for zf_jl and 1 for qf_jl, which is i - 2.
			if (i >= 2) {
				assertEquals(i - 2, opened.getIntExtra("type", -1));
			}
		}
		main.findViewById(R.id.replace_user).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		// The default true means a missing key fails the check, so only a stored false passes.
		assertEquals(false, SPUtils.get(app, "isLogin", true));
		assertEquals("", ((MyApp) app).getSid());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitAsksThenCloses() throws Exception {
		FragmentActivity main = (FragmentActivity) AppRunner.signIn("zhanglaoshi", "123456");
		main.findViewById(R.id.buttom_my).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.exit_user).performClick();
		// The click alone only asks; the activity keeps running until the dialog's positive button
		// is pressed.
		assertFalse(main.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		assertTrue(main.isFinishing());
	}
	@Test
	public void theMessageTabShowsTheUnreadCountAndOpensTheNoticeScreens() throws Exception {
		FragmentActivity main = (FragmentActivity) AppRunner.signIn("zhanglaoshi", "123456");
		// Stores two notices for school 1 directly; the later one, 102, is the one whose info
		// becomes the tab's summary.
		new MsgDao(main).addMsg("[{\"id\":\"101\",\"sid\":\"1\",\"title\":\"a\",\"info\":\"运动会\",\"ctime\":\"t\",\"uid\":\"u\"},"
				+ "{\"id\":\"102\",\"sid\":\"1\",\"title\":\"b\",\"info\":\"家长会\",\"ctime\":\"t\",\"uid\":\"u\"}]", app);
		// MessageFragment is placed in fl_content by a direct transaction instead of through a tab
		// button.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new MessageFragment()).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		TextView badge = (TextView) main.findViewById(R.id.newsNo);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		assertEquals("家长会", ((TextView) main.findViewById(R.id.newsjj)).getText().toString());
		int[] rows = { R.id.ll_xuexiao, R.id.ll_zuoye, R.id.ll_luntan, R.id.ll_ziyuan, R.id.ll_news };
		Class<?>[] screens = { JxMsg.class, ZuoyeMsg.class, Luntan.class, MyWeb.class, Msg.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
		}
		// After all five rows have been clicked, the unread count is 0 and the badge is invisible.
		assertEquals(0, ((MyApp) app).getNewNum());
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}
}
