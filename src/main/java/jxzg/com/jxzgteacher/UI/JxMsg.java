/*
 * Screen for sending a notice: onCreate loads the class list on a worker thread behind a progress
 * dialog, and the handler then builds the two pager pages and applies the server's length limit.
 * The picture button stores a decoded Bitmap in bitmap until send; send reads the receivers picked
 * on the current page from MyApp, builds the form fields and hands them and the picture to
 * UploadFileTask. getMsgTitle and getMsgKind are the hooks a subclass overrides to reuse the
 * screen for another kind of notice.
 */
package jxzg.com.jxzgteacher.UI;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.UI.fragment.MsgFrament;
import jxzg.com.jxzgteacher.UI.util.ClassUtil;
import jxzg.com.jxzgteacher.adapter.MyFragmentPagerAdapter2;
import jxzg.com.jxzgteacher.sendMsg.UploadFileTask;
import jxzg.com.jxzgteacher.tool.Chenjin;
import jxzg.com.jxzgteacher.tool.CustomViewPager;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.vo.ClassVo;
import jxzg.com.jxzgteacher.vo.StudentVo;

/**
 * 班级通知: page 0 picks classes (群发, type 1), page 1 picks students (组发, type 0); the text and
 * an optional picture go to them through UploadFileTask.
 */
public class JxMsg extends Chenjin {
	/**
	 * Request code that onActivityResult matches to know the result is a picked picture.
	 */
	private static final int PICK_PICTURE = 1;
	private MyApp myApp;
	private CustomViewPager pager;
	private EditText contentEdit;
	private Button picBtn;
	private Bitmap bitmap;
	private ProgressDialog pd;
	/**
	 * Runs on the main thread after ClassUtil.getClassList returns, so the pages are created only
	 * once the class list is loaded; the message code is not checked, so any message rebuilds the
	 * pages.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			List<Fragment> fragList = new ArrayList<Fragment>();
			fragList.add(MsgFrament.create(0));
			fragList.add(MsgFrament.create(1));
			List<String> titleList = new ArrayList<String>();
			titleList.add("按班级群发");
			titleList.add("按学生组发");
			pager.setAdapter(new MyFragmentPagerAdapter2(getSupportFragmentManager(), fragList, titleList));
			// A limit of zero or below leaves the input without a length filter.
			if (myApp.getInputL() > 0) {
				contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(myApp.getInputL()) });
			}
		}
	};

	/** The screen's title. */
	protected String getMsgTitle() {
		return "班级通知";
	}

	/** Which notice this is for the server: 0 a class notice, 1 homework. */
	protected String getMsgKind() {
		return "0";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jxmsg);
		myApp = (MyApp) getApplicationContext();
		// Selections live in the shared MyApp and outlast this screen, so the student picks of an
		// earlier visit are cleared here.
		myApp.setStudentSelected(null);
		initTitleBar(getMsgTitle());
		pager = (CustomViewPager) findViewById(R.id.msg_pager);
		contentEdit = (EditText) findViewById(R.id.msg_content);
		picBtn = (Button) findViewById(R.id.msg_pic);
		picBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PICTURE);
			}
		});
		findViewById(R.id.msg_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// Stays up until myHandler dismisses it.
		pd = ProgressDialog.show(this, "", "加载中。。。");
		new Thread() {
			@Override
			public void run() {
				ClassUtil.getClassList(JxMsg.this, myApp);
				myHandler.sendEmptyMessage(1000);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without data leaves the earlier picture in place.
		if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// decodeStream gives null for data it cannot decode, and the button then shows the
				// unpicked label again.
				picBtn.setText(bitmap == null ? "选择图片" : "已选图片");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks the text first and the receivers second, each failure shown as a toast with nothing
	 * sent.
	 */
	private void send() {
		String info = contentEdit.getText().toString().trim();
		if (info.length() == 0) {
			Toast.makeText(this, "请输入通知内容", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder ids = new StringBuilder();
		String type;
		// The page index decides the receivers: page 0 sends class ids as type "1", page 1 sends
		// student pids as type "0".
		if (pager.getCurrentItem() == 0) {
			type = "1";
			if (myApp.getClassSelected() != null) {
				for (ClassVo c : myApp.getClassSelected()) {
					// A comma goes before each id but the first; classes with cids "3" and "7"
					// give "3,7".
					ids.append(ids.length() > 0 ? "," : "").append(c.getCid());
				}
			}
		} else {
			type = "0";
			if (myApp.getStudentSelected() != null) {
				for (StudentVo s : myApp.getStudentSelected()) {
					ids.append(ids.length() > 0 ? "," : "").append(s.getPid());
				}
			}
		}
		// A null selection and an empty one both end here.
		if (ids.length() == 0) {
			Toast.makeText(this, "请选择接收人", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("usid", myApp.getUsid());
		params.put("sid", myApp.getSid());
		params.put("type", type);
		params.put("ids", ids.toString());
		params.put("info", info);
		params.put("kind", getMsgKind());
		// bitmap is null when no picture was picked.
		new UploadFileTask(this).execute(bitmap, params);
		// Cleared so the next notice carries no picture unless one is picked again.
		bitmap = null;
		picBtn.setText("选择图片");
	}
}
