/*
 * Checks that the manifest's launcher activity is the login screen, with account and password
 * fields and a visible login button labelled as expected; it starts no server, because nothing is
 * sent.
 */
package jxzg.com.jxzgteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jxzg.com.jxzgteacher.UI.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
	@Test
	public void appStartsOnTheLoginScreen() throws Exception {
		// launch resolves the activity from the manifest's launcher intent, so the manifest is
		// checked too.
		Activity activity = AppRunner.launch();
		assertTrue(activity instanceof LoginActivity);
		assertTrue(activity.findViewById(R.id.account) instanceof EditText);
		assertTrue(activity.findViewById(R.id.password) instanceof EditText);
		Button login = (Button) activity.findViewById(R.id.login);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals("登录", login.getText().toString());
	}
}
