/*
 * Sends one message in the background. The caller passes an optional Bitmap and a map of request
 * fields. The image is scaled to the screen size, compressed and encoded as JPEG in memory, and
 * then UploadUtils posts the stream and fields to requestURL. A progress dialog stays up until
 * onPostExecute, which treats only a "1" result as success.
 */
package jxzg.com.jxzgteacher.sendMsg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import jxzg.com.jxzgteacher.utils.ImageCompression;
import jxzg.com.jxzgteacher.utils.ScreenUtils;

public class UploadFileTask extends AsyncTask<Object, Void, String> {

	public static final String requestURL = "http://upload.example:8080/teacher-app/sendMessage";
	private Activity context = null;
	private Bitmap bitmap;
	private InputStream inputStream;
	private ProgressDialog pdialog;

	public UploadFileTask(Activity ctx) {
		context = ctx;
		// The dialog opens as soon as the task is constructed, before execute is called.
		pdialog = ProgressDialog.show(context, "正在加载...", "系统正在处理您的请求");
	}

	@Override
	protected void onPostExecute(String result) {

		pdialog.dismiss();

		if ("1".equalsIgnoreCase(result)) {
			Toast.makeText(context, "发送成功!", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, "发送失败!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected String doInBackground(Object... params) {
		if (params[0] != null) {
			bitmap = (Bitmap) params[0];
			if (bitmap != null) {
				Bitmap bm = ThumbnailUtils.extractThumbnail(bitmap,
						ScreenUtils.getScreenWidth(context),
						ScreenUtils.getScreenHeight(context));
				// The caller's bitmap is recycled here, so the caller cannot draw it again.
				bitmap.recycle();
				Bitmap compressed = ImageCompression.compressImage(bm);
				bm.recycle();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				compressed.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				inputStream = new ByteArrayInputStream(baos.toByteArray());
				compressed.recycle();
			}
		} else {
			inputStream = null;
		}
		// params[1] must be the field map; when no image is given, the stream passed is null.
		return UploadUtils.uploadFile(inputStream, requestURL, (Map) params[1]);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}
}
