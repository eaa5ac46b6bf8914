package jxzg.com.jxzgteacher.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageCompression {
	/** The largest JPEG sent, in bytes. */
	private static final int MAX_BYTES = 100 * 1024;

	/** Lowers the JPEG quality step by step until the picture fits MAX_BYTES, and decodes it. */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps down by 10 from 100 and stops at 10 even if the size is still over
		// MAX_BYTES, so the result can exceed it.
		while (baos.size() > MAX_BYTES && quality > 10) {
			quality -= 10;
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		// The JPEG bytes are decoded again, so the returned pixels carry the compression loss.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
