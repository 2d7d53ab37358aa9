/*
 * Shows a video player fragment in bofang_layout above a two-tab pager of detail and comment
 * fragments, each given the Intent's extras. The player fragment talks back through
 * ReloadVedioInterface. resetBofangLayout keeps isFullScreen in step with the player's layout.
 * onKeyDown reads that flag, so Back first leaves fullscreen and otherwise needs two presses
 * within 2 seconds to finish. When a result comes back and a url was set with setUrl, the player
 * fragment is rebuilt with that url. onStop cancels Volley requests tagged with TAG.
 */
package com.eltelix.edu.teacher.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.fragment.VedioCommentMainFragment;
import com.eltelix.edu.teacher.main.fragment.VedioDetailFragment;
import com.eltelix.edu.teacher.main.fragment.VideoPlayFragment;
import com.eltelix.edu.teacher.main.util.EduVolleyManager;

import io.vov.vitamio.widget.VideoView;

/**
 * 首页视频播放界面
 * 
 */
public class VideoDisplayActivity extends BaseFragmentActivity implements
		VideoPlayFragment.ReloadVedioInterface {
	public static final String TAG = VideoDisplayActivity.class.getSimpleName();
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

	// view切换
	private SmartTabLayout mViewPagerTab;

	private boolean isFullScreen;

	private long mExitTime;

	/**
	 * Stays null until setUrl is called; onActivityResult reloads the player only when it is set.
	 */
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.videobuffer);
		bofangLayout = findViewById(R.id.bofang_layout);
		bofangLayoutParams = bofangLayout.getLayoutParams();

		this.getIntent().getIntExtra("flag", LOCAL_AUDIO);
		VideoPlayFragment fragment = new VideoPlayFragment();
		Bundle bdl = new Bundle();
		bdl.putString("mediaSrc", "这是方法二"); // / 将值放置到bundle中
		fragment.setArguments(bdl); // 设置fragment传递的值
		fragment.setUpdate(this);
		FragmentManager fmg = this.getFragmentManager();
		// After recreation the fragment manager already holds a player in bofang_layout. The
		// restored one gets this activity as its callback again, and no second player is added
		// over it.
		VideoPlayFragment restored = (VideoPlayFragment) fmg.findFragmentById(R.id.bofang_layout);
		if (restored != null) {
			restored.setUpdate(this);
		} else {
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
		// Drops requests in the shared Volley queue tagged with TAG, so none of them finish after
		// the activity stops.
		EduVolleyManager.getInstance().getRequestQueue().cancelAll(TAG);
	}

	/**
	 * The flag stored here decides what Back does in onKeyDown. The params replace the container's
	 * current layout, for fullscreen or window size.
	 */
	public void resetBofangLayout(boolean patamState,
			ViewGroup.LayoutParams localLayoutParams) {
		this.isFullScreen = patamState;
		bofangLayout.setLayoutParams(localLayoutParams);
	}

	private void initView() {
		/**
		 * 原生FragmentPagerAdapter的替代品
		 */
		FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
				getSupportFragmentManager(),
				FragmentPagerItems
						.with(this)
						.add(getString(R.string.vedio_detail),
								VedioDetailFragment.class,
								this.getIntent().getExtras())
						.add(getString(R.string.vedio_comment),
								VedioCommentMainFragment.class,
								this.getIntent().getExtras()).create());
		ViewPager viewPager = (ViewPager) findViewById(R.id.vedio_viewpager);
		viewPager.setAdapter(adapter);
		/**
		 * 设置预加载的页面数量
		 */
		viewPager.setOffscreenPageLimit(2);
		mViewPagerTab = (SmartTabLayout) findViewById(R.id.vedio_navigation_bar);
		mViewPagerTab.setViewPager(viewPager);
		mViewPagerTab.setOnPageChangeListener(new MyViewPagerListener());
	}

	private class MyViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}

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

		// Back first leaves fullscreen. Otherwise the first press only records the time and a
		// second press within 2000 ms finishes. Example: mExitTime 0, press at t gives a gap above
		// 2000, so it stores t and returns false; a press at t+1500 finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFullScreen) {
				isFullScreen = false;
				// Assumes a VideoPlayFragment is in bofang_layout; the cast and call fail if it is
				// missing or of another type.
				VideoPlayFragment videoPlayFragment = (VideoPlayFragment) getFragmentManager()
						.findFragmentById(R.id.bofang_layout);
				videoPlayFragment.doVideoFullOrWindow(false);
			} else {
				if (System.currentTimeMillis() - mExitTime > 2000) {// 如果两次按下的时间差大于2秒则不退出
					flag = false;
					mExitTime = System.currentTimeMillis();// 将系统当前的时间赋值给mExitTime
				} else {
					this.finish();
				}
			}
		} else {
			// Every key other than Back keeps the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void reloadVedio(String url) {
		Log.d(TAG, "----------------reloadVedio----------");
		VideoPlayFragment fragment = new VideoPlayFragment();
		Bundle bdl = new Bundle();
		bdl.putString("mediaSrc", "这是方法二"); // / 将值放置到bundle中
		bdl.putString("url", url);
		fragment.setArguments(bdl); // 设置fragment传递的值
		fragment.setUpdate(this);
		FragmentManager fmg = this.getFragmentManager();
		FragmentTransaction ft = fmg.beginTransaction();
		ft.replace(R.id.bofang_layout, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning result reloads the player, whatever the request or result code, once a url
		// has been set.
		if (url != null) {
			reloadVedio(url);
		}
	}
}
