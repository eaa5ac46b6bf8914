package jxzg.com.jxzgteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jxzg.com.jxzgteacher.UI.MainActivity;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.utils.SPUtils;
import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRunner.server();
	}

	@Test
	public void signInKeepsTheTeacherAndOpensTheMainScreen() throws Exception {
		Activity main = AppRunner.signIn("zhanglaoshi", "123456");
		assertEquals("登录成功", AppRunner.toast());
		assertTrue(main instanceof MainActivity);
		MyApp myApp = (MyApp) app;
		assertEquals("1", myApp.getUsid());
		assertEquals("1", myApp.getSid());
		assertEquals("张老师", myApp.getName());
		assertEquals(true, SPUtils.get(app, "isLogin", false));
		assertEquals("zhanglaoshi", SPUtils.get(app, "user", ""));
		for (String address : server.addresses()) {
			assertFalse(address, address.contains("123456"));
		}
	}

	@Test
	public void aSavedSignInSignsInByItself() throws Exception {
		SPUtils.put(app, "isLogin", true);
		SPUtils.put(app, "user", "lilaoshi");
		SPUtils.put(app, "pass", "654321");
		Activity login = AppRunner.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppRunner.waitFor(login::isFinishing);
		assertTrue(AppRunner.next(login) instanceof MainActivity);
		assertEquals("李老师", ((MyApp) app).getName());
	}

	@Test
	public void signInRefusesEmptyFieldsWrongPasswordsAndNoNetwork() throws Exception {
		Activity login = AppRunner.launch();
		EditText account = (EditText) login.findViewById(R.id.account);
		EditText password = (EditText) login.findViewById(R.id.password);

		account.setText("zhanglaoshi");
		login.findViewById(R.id.login).performClick();
		assertEquals("用户密码未输入", AppRunner.toast());

		password.setText("wrong");
		login.findViewById(R.id.login).performClick();
		AppRunner.waitFor(() -> AppRunner.toast().startsWith("登录失败"));
		assertEquals("登录失败,用户名或密码不正确", AppRunner.toast());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		password.setText("123456");
		login.findViewById(R.id.login).performClick();
		assertEquals("当前网络不可用", AppRunner.toast());
		assertFalse(login.isFinishing());
		assertEquals(null, ((MyApp) app).getSid());
	}
}
