package jxzg.com.jxzgteacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

/** Runs the app as Android does, against the school stand-in. */
public final class AppRunner {
	private static SchoolServer server;

	private AppRunner() {
	}

	/** A stand-in in its seeded state, the app's HTTP pointed at it. */
	public static synchronized SchoolServer server() throws IOException {
		// Only one server runs at a time, so the previous test's server is stopped before a
		// freshly seeded one starts.
		if (server != null) {
			server.stop();
		}
		server = SchoolServer.startProxy();
		return server;
	}

	/** Signs in on the launcher's login screen and returns the main screen it opens. */
	public static Activity signIn(String user, String pass) throws Exception {
		Activity login = launch();
		((EditText) login.findViewById(R.id.account)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(pass);
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		return next(login);
	}

	/** Starts the manifest's launcher activity the way the launcher does. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Takes the first launcher match; an app without one fails here with an index error.
		Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		main.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
		// setup() brings the activity to resumed and visible, so its views exist and are laid out.
		return Robolectric.buildActivity(cls, main).setup().get();
	}

	/** Starts the activity that from asked for last, as Android would. */
	public static Activity next(Activity from) throws Exception {
		// This takes the intent off the started-activity queue, so each started screen can be
		// opened only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started from " + from);
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until cond holds, for at most 15 seconds. */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// The condition is checked after each idle and before the deadline, so one that holds on
		// the last round still passes.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The pause lets the app's background threads progress between looper passes.
			Thread.sleep(20);
		}
	}

	/** Waits for the app's threads whose class name holds name (such as "StuFragment$") to end. */
	public static void joinThreads(String className) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches the thread's own class, so only Thread subclasses such as anonymous ones are
			// found; a plain Thread running a Runnable is not. A join that times out does not
			// fail.
			if (t.getClass().getName().contains(className)) {
				t.join(15000);
			}
		}
		// Runs the work those threads posted to the main thread.
		idle();
	}

	/** Row position of the list as its adapter makes it, listeners set. */
	public static View row(ListView list, int position) {
		// A null convertView makes a fresh row on each call, not the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Text of the view id in the list's row at position. */
	public static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Draws the activity's window into target/NAME.png. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The window must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
