package jxzg.com.jxzgteacher;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app from its launcher activity against the school stand-in,
 * signed in with -Duser and -Dpass when they are given; each screen it reaches is left as a PNG
 * under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
	@Test
	public void start() throws Exception {
		AppRunner.server();
		Activity login = AppRunner.launch();
		System.out.println("screen: " + AppRunner.screenshot(login, "login"));
		String user = System.getProperty("user");
		// Without -Duser, only the login screen is captured.
		if (user == null || user.isEmpty()) {
			return;
		}
		((EditText) login.findViewById(R.id.account)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(System.getProperty("pass", ""));
		login.findViewById(R.id.login).performClick();
		// A refused sign-in shows a toast and keeps the login open, so either one ends the wait.
		AppRunner.waitFor(() -> login.isFinishing() || AppRunner.toast() != null);
		System.out.println(AppRunner.toast());
		// Only a finishing login has started the main screen.
		if (login.isFinishing()) {
			System.out.println("screen: " + AppRunner.screenshot(AppRunner.next(login), "main"));
		}
	}
}
