/*
 * Builds a multipart/form-data POST by hand: each param becomes a text part, the optional stream
 * becomes the part "file" named pic.jpg, and a random boundary separates the parts. A 200 reply is
 * read as text by MainService.changeInputToString and trimmed.
 */
package jxzg.com.jxzgteacher.sendMsg;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import jxzg.com.jxzgteacher.Service.MainService;

public class UploadUtils {
	private static final String CHARSET = "utf-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * POSTs params as multipart form fields, and the stream, when there is one, as the JPEG part
	 * "file". Returns the server's reply, or "" when the request fails.
	 */
	public static String uploadFile(InputStream file, String requestURL, Map params) {
		// A random UUID keeps the boundary from turning up inside any part's content.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			// Ten seconds to connect, thirty seconds to wait for the reply.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Object o : params.entrySet()) {
					Map.Entry entry = (Map.Entry) o;
					// Each part is the boundary line, its disposition and type, a blank line, then
					// the value and CRLF; values are joined as strings, so a null value is sent as
					// "null".
					dos.write((PREFIX + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=" + CHARSET + LINE_END + LINE_END
							+ entry.getValue() + LINE_END).getBytes(CHARSET));
				}
			}
			if (file != null) {
				dos.write((PREFIX + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"pic.jpg\"" + LINE_END
						+ "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes(CHARSET));
				byte[] buf = new byte[1024];
				int len;
				while ((len = file.read(buf)) != -1) {
					dos.write(buf, 0, len);
				}
				// The stream is closed here once copied.
				file.close();
				dos.write(LINE_END.getBytes(CHARSET));
			}
			// The closing boundary ends with "--", which tells the server no part follows.
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
			dos.flush();
			dos.close();
			// Any status but 200 gives "", the same as a thrown exception.
			if (conn.getResponseCode() != 200) {
				return "";
			}
			return MainService.changeInputToString(conn.getInputStream(), CHARSET).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
