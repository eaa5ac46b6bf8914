package jxzg.com.jxzgteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jxzg.com.jxzgteacher.UI.JxMsg;
import jxzg.com.jxzgteacher.UI.ZuoyeMsg;
import jxzg.com.jxzgteacher.tool.MyApp;
import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class SendNoticeTest {
	private SchoolServer server;
	private Activity main;
	private MyApp myApp;

	@Before
	public void signIn() throws Exception {
		server = AppRunner.server();
		main = AppRunner.signIn("zhanglaoshi", "123456");
		myApp = (MyApp) main.getApplicationContext();
	}

	/** Opens the send screen of the 消息 tab's row and waits for its two pages. */
	private JxMsg open(int row) throws Exception {
		AppRunner.row((ListView) main.findViewById(R.id.menu_list), row).performClick();
		JxMsg screen = (JxMsg) AppRunner.next(main);
		AppRunner.waitFor(() -> screen.findViewById(R.id.listViewaaa001) != null
				&& ((ListView) screen.findViewById(R.id.listViewaaa001)).getAdapter().getCount() > 0);
		return screen;
	}

	private static void tapSend(JxMsg screen, String text) {
		((EditText) screen.findViewById(R.id.msg_content)).setText(text);
		screen.findViewById(R.id.msg_send).performClick();
	}

	/** Sends text and returns what the stand-in recorded, or null. */
	private Map<String, String> send(JxMsg screen, String text) throws Exception {
		int before = server.sent().size();
		ShadowToast.reset();
		tapSend(screen, text);
		AppRunner.waitFor(() -> AppRunner.toast() != null && AppRunner.toast().startsWith("发送"));
		return server.sent().size() > before ? server.sent().get(before) : null;
	}

	@Test
	public void classesArePickedAndTheNoticeGoesToThem() throws Exception {
		JxMsg screen = open(0);
		ListView classes = (ListView) screen.findViewById(R.id.listViewaaa);
		ViewGroup tags = (ViewGroup) screen.findViewById(R.id.flowLayout);
		AppRunner.row(classes, 0).performClick();
		assertEquals(1, myApp.getClassSelected().size());
		assertEquals(1, tags.getChildCount());
		tags.getChildAt(0).findViewById(R.id.linClose).performClick();
		assertEquals(0, myApp.getClassSelected().size());
		assertEquals(0, tags.getChildCount());

		int records = server.sent().size();
		tapSend(screen, "明天带水彩笔");
		assertEquals("请选择接收人", AppRunner.toast());
		screen.findViewById(R.id.allcheck).performClick();
		assertEquals(3, myApp.getClassSelected().size());
		tapSend(screen, " ");
		assertEquals("请输入通知内容", AppRunner.toast());
		assertEquals(records, server.sent().size());

		Map<String, String> sent = send(screen, "明天带水彩笔");
		assertEquals("发送成功!", AppRunner.toast());
		assertEquals("1", sent.get("type"));
		assertEquals("0", sent.get("kind"));
		assertEquals("3", sent.get("total"));
		assertEquals("明天带水彩笔", sent.get("info"));
		assertEquals("0", sent.get("picture"));
	}

	@Test
	public void studentsArePickedByClassAndGetTheNoticeWithAPicture() throws Exception {
		JxMsg screen = open(0);
		((ViewPager) screen.findViewById(R.id.msg_pager)).setCurrentItem(1);
		ListView students = (ListView) screen.findViewById(R.id.listViewaaa001);
		AppRunner.row(students, 1).performClick();
		assertEquals("陈小红", myApp.getStudentSelected().get(0).getName());
		((ViewGroup) screen.findViewById(R.id.flowLayout1)).getChildAt(2).performClick();
		AppRunner.waitFor(() -> students.getAdapter().getCount() == 4);
		assertEquals(0, myApp.getStudentSelected().size());
		AppRunner.row(students, 0).performClick();
		assertEquals(1, myApp.getStudentSelected().size());
		assertEquals("郑小龙", myApp.getStudentSelected().get(0).getName());

		screen.findViewById(R.id.msg_pic).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/1");
		shadowOf(screen.getContentResolver()).registerInputStream(picture,
				new ByteArrayInputStream(android.util.Base64.decode(
						"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0)));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals("已选图片", ((TextView) screen.findViewById(R.id.msg_pic)).getText().toString());

		Map<String, String> sent = send(screen, "请完成练习");
		assertEquals("发送成功!", AppRunner.toast());
		assertEquals("0", sent.get("type"));
		assertEquals("郑小龙", sent.get("clsName"));
		assertEquals(false, "0".equals(sent.get("picture")));
	}

	@Test
	public void withNoClassesTheRetryLoadsThem() throws Exception {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		AppRunner.row((ListView) main.findViewById(R.id.menu_list), 0).performClick();
		JxMsg screen = (JxMsg) AppRunner.next(main);
		AppRunner.waitFor(() -> screen.findViewById(R.id.tryagain) != null);
		System.setProperty("http.proxyPort", port);
		screen.findViewById(R.id.tryagain).performClick();
		AppRunner.waitFor(() -> screen.findViewById(R.id.listViewaaa) != null);
		assertEquals(3, ((ListView) screen.findViewById(R.id.listViewaaa)).getAdapter().getCount());
	}

	@Test
	public void homeworkNoticesAreSentAsSuchAndFailuresAreSaid() throws Exception {
		JxMsg screen = open(1);
		assertEquals(ZuoyeMsg.class, screen.getClass());
		assertEquals("作业通知", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 250; i++) {
			longText.append('字');
		}
		EditText content = (EditText) screen.findViewById(R.id.msg_content);
		content.setText(longText);
		assertEquals(200, content.getText().length());

		AppRunner.row((ListView) screen.findViewById(R.id.listViewaaa), 1).performClick();
		assertEquals("1", send(screen, "背诵课文").get("kind"));

		System.setProperty("http.proxyPort", "1");
		send(screen, "背诵课文");
		assertEquals("发送失败!", AppRunner.toast());

		Intent withExtras = new Intent(main, ZuoyeMsg.class).putExtra("index", 1).putExtra("title", "作业通知");
		Activity fromMessages = Robolectric.buildActivity(ZuoyeMsg.class, withExtras).setup().get();
		assertEquals("作业通知", ((TextView) fromMessages.findViewById(R.id.title_text)).getText().toString());
	}
}
