/*
 * Background polling service: each start command launches a worker thread that asks the server for
 * messages newer than the highest stored message id for the current session id. It stores any new
 * messages, saves the new maximum id under "maxId" in the "jxuser" preferences, posts a
 * notification and broadcasts to the activity. onCreate must run before any poll, because
 * showNotification relies on the NotificationManager it obtains. The thread quietly stops when
 * there is no session id or no network, or when the server answers "[]".
 */
package jxzg.com.jxzgteacher.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import jxzg.com.jxzgteacher.Dao.impl.MsgDao;
import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.UI.MainActivity;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.utils.NetWorkUtils;

public class PollingService extends Service {

	public static final String ACTION = "com.jxzg360.tea.service.PollingService";

	private Notification mNotification;
	private NotificationManager mManager;

	private static final String TAG = "PollingService";

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is only used through startService and
		// bindService clients receive no binder.
		return null;
	}

	@Override
	public void onCreate() {
		initNotifiManager();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// Network and database work run off the main thread; every start command spawns a new
		// thread, so repeated starts can poll at the same time.
		new PollingThread().start();

		// Asks the system to recreate the service after killing it; the intent it then passes may
		// be null, which this method never reads.
		return START_STICKY;
	}

	class PollingThread extends Thread{
		@Override
		public void run() {
			Log.d(TAG, "Polling...");
			// The session id lives on the application object, so this cast requires MyApp to be
			// the app's Application class.
			MyApp myApp = (MyApp)getApplicationContext();
			String sid = myApp.getSid();
			if (sid==null||sid.equals("")) {
				return;
			}
			if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
				return;
			}
			MsgDao dao = new MsgDao(PollingService.this);
			// The highest stored id is sent as the cutoff, so the server is asked only for
			// messages newer than it.
			Long oldMaxId = dao.getMaxId(sid);
			String data = MainService.getNews(sid, String.valueOf(oldMaxId));
			// An empty JSON array from the server means nothing new, so nothing is stored or
			// notified.
			if (data.equals("[]")) {
				return;
			}
			if (data.length()>0) {
				dao.addMsg(data, PollingService.this.getApplicationContext());
				// The max id is read again after inserting. Example: oldMaxId 40, new messages 41
				// to 43 give id 43 > 40, so 43 is saved as "maxId".
				Long id = dao.getMaxId(sid);
				dao.close();
				if (id>oldMaxId) {
					SharedPreferences sp = PollingService.this.getSharedPreferences("jxuser", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putLong("maxId", id);
					editor.commit();
				}
				// The notification is shown for any non-empty reply, even when the max id did not
				// grow.
				showNotification();
			}
		}
	}

	private void initNotifiManager() {
		mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Shows a notification about new messages and informs the activity.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification() {
		// Below API 11 the support-library builder is used, otherwise the framework builder; both
		// post with id 0, so a new notice replaces the previous one instead of stacking.
		if (Build.VERSION.SDK_INT<11) {
			Intent resultIntent = new Intent(this, MainActivity.class);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setLargeIcon(bm)
			        .setSmallIcon(R.drawable.icon)
			        .setContentTitle("家校通知")
			        .setContentText("有新的家校通知")
			        .setWhen(System.currentTimeMillis())
			        .setTicker("有新的家校通知")
			        .setOngoing(true)
			        .setAutoCancel(true)
			        .setContentIntent(resultPendingIntent);
			mManager.notify(0, mBuilder.build());
		}else{
			Notification.Builder builder = new Notification.Builder(this);
			Intent nfIntent = new Intent(this, MainActivity.class);
			
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent) // 设置PendingIntent
			.setSmallIcon(R.drawable.icon) // 设置状态栏内的小图标
			.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.icon)) // 设置下拉列表中的图标(大图标)
			.setTicker("家校通知!") // 设置状态栏的标题
			.setWhen(System.currentTimeMillis()) // 设置通知时间
			.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_SOUND); // 设置默认声音
			builder.setContentTitle("有新的家校通知").setContentText("有新的家校通知");
			// getNotification is the deprecated form of build(), which is why the method
			// suppresses deprecation warnings.
			mNotification = builder.getNotification();
			mManager.notify(0, mNotification);
		}
		// The broadcast is sent after the notification is posted, so the activity can refresh its
		// list.
		sendBroadcastToActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		System.out.println("Service:onDestroy");
	}

	public void sendBroadcastToActivity() {

		// Only receivers registered for this action get it; the "back" extra is always "1".
		Intent intent = new Intent("org.load.action.MSG");
		intent.putExtra("back", "1");
		super.sendBroadcast(intent);
	}

}
