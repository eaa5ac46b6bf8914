package jxzg.com.jxzgteacher.tool;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jxzg.com.jxzgteacher.R;

/**
 * Base of every screen (沉浸, immersive): from KitKat on the status bar is translucent and the
 * screens show their titleview_V6 spacer under it.
 */
public class Chenjin extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists from API 19 on. Before that the status bar stays opaque.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/** Sets up the shared title bar: the status-bar spacer, the title, and 返回, which closes. */
	protected void initTitleBar(String title) {
		MyApp myApp = (MyApp) getApplicationContext();
		// The spacer shows only when showV6 is set. When it is false the spacer is GONE and takes
		// no space.
		findViewById(R.id.titleview_V6).setVisibility(myApp.isShowV6() ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.title_text)).setText(title);
		// INVISIBLE hides the right button but keeps the space it takes in the bar.
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		TextView leftBtn = (TextView) findViewById(R.id.left_btn);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
