/*
 * Shows a VideoPlayFragment_v2 in bofang_layout and passes it the Intent's "url" and "id" extras.
 * The player is added only on a fresh start; on recreation the fragment manager keeps the restored
 * one. resetBofangLayout keeps isFullScreen in step with the player's layout. onKeyDown reads that
 * flag so Back first leaves fullscreen, and a second press within 2 seconds falls through to
 * default handling.
 */
package com.eltelix.edu.teacher.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.fragment.VideoPlayFragment_v2;

import io.vov.vitamio.utils.Log;
import io.vov.vitamio.widget.VideoView;

/**
 * 首页视频播放界面
 * 
 */
public class VideoDisplayActivity_v2 extends BaseFragmentActivity  {
	public static final String TAG = WeikeVideoDisplayActivity.class.getSimpleName();
	public static final String MEDIA = "media";
	public static final String MEDIA_SRC = "media_src";
	public static final int LOCAL_AUDIO = 1;
	public static final int STREAM_AUDIO = 2;
	public static final int RESOURCES_AUDIO = 3;
	public static final int LOCAL_VIDEO = 4;
	public static final int STREAM_VIDEO = 5;
	private VideoView mVideoView;
	private Uri uri;
	private String path = "rtmp://203.0.113.10:1935/live/pgm";
	private Bundle extras;
	private TextView loadRateView, downloadRateView;
	private ProgressBar pb;
	private ImageButton mBack;

	private View bofangLayout;
	private ViewGroup.LayoutParams bofangLayoutParams;


	private boolean isFullScreen;

	private long mExitTime;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.videobuffer_v2);
		bofangLayout = findViewById(R.id.bofang_layout);
		bofangLayoutParams = bofangLayout.getLayoutParams();
		VideoPlayFragment_v2 fragment = new VideoPlayFragment_v2();
		Bundle bdl = new Bundle();
		bdl.putString("mediaSrc", "这是方法二"); // / 将值放置到bundle中
		Log.d(TAG, "GET url--->"+this.getIntent().getStringExtra("url"));
		// getStringExtra returns null when the extra is absent, so the fragment may receive a null
		// url or id.
		bdl.putString("url", this.getIntent().getStringExtra("url")); // /将值放置到bundle中
		bdl.putString("id", this.getIntent().getStringExtra("id")); // /将值放置到bundle中
		fragment.setArguments(bdl); // 设置fragment传递的值
		
		FragmentManager fmg = this.getFragmentManager();
		// A non-null icicle means the activity is being recreated, and the restored fragment is
		// already in the container.
		if (icicle == null) {
			FragmentTransaction ft = fmg.beginTransaction();
			ft.add(R.id.bofang_layout, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
		initView();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The flag stored here decides what Back does in onKeyDown. The params replace the container's
	 * current layout.
	 */
	public void resetBofangLayout(boolean patamState,
			ViewGroup.LayoutParams localLayoutParams) {
		this.isFullScreen = patamState;
		bofangLayout.setLayoutParams(localLayoutParams);
	}

	private void initView() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		}
	}

	@Override
	// 捕捉返回事件按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFullScreen) {
				isFullScreen = false;
				VideoPlayFragment_v2 videoPlayFragment = (VideoPlayFragment_v2) getFragmentManager()
						.findFragmentById(R.id.bofang_layout);
				videoPlayFragment.doVideoFullOrWindow(false);
			} else {
				// Example: mExitTime 0, a press at t stores t and consumes the key. A press at
				// t+1500 goes to super, which runs the default Back handling.
				if (System.currentTimeMillis() - mExitTime > 2000) {// 如果两次按下的时间差大于2秒则不退出
					mExitTime = System.currentTimeMillis();// 将系统当前的时间赋值给mExitTime
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
			// Every Back press that reaches this line is consumed, including the one that only
			// leaves fullscreen.
			flag = true;
		} else {
			android.util.Log.d(TAG, "onKeyDown: 2");
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	 @Override
     protected void onDestroy() {
          super.onDestroy();
     }

}
