/*
 * Plays a video URL in a VideoView. The URL comes from the "url" argument when the view is
 * created, and again whenever a String event arrives on the default EventBus while the view
 * exists. A playback error shows the reload hint. Tapping the hint hands the current URL to the
 * ReloadVedioInterface set by the host, or plays it again here. The full-screen button switches
 * orientation and the full-screen window flag, and for the three known host activities it also
 * changes the player container's layout.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.VideoDisplayActivity;
import com.eltelix.edu.teacher.main.VideoDisplayActivity_v2;
import com.eltelix.edu.teacher.main.WeikeVideoDisplayActivity;

import de.greenrobot.event.EventBus;
import io.vov.vitamio.widget.VideoView;

/**
 * Player of the video screens. It plays the "url" argument, or the URL the detail tab posts on
 * EventBus as a String. After a playback error a tap on the hint asks the host to reload the player.
 */
public class VideoPlayFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set through setUpdate; when present, it takes over reloading from this fragment.
	 */
	public interface ReloadVedioInterface {
		void reloadVedio(String url);
	}

	protected VideoView mVideoView;
	private View mReload;
	private Button mFullButton;
	private ReloadVedioInterface mUpdate;
	protected String url;
	private boolean isFullScreen;
	/**
	 * The container's layout params from before the first switch, kept so window mode can restore
	 * them.
	 */
	private ViewGroup.LayoutParams windowLayoutParams;

	public void setUpdate(ReloadVedioInterface update) {
		mUpdate = update;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_play, container, false);
		mVideoView = (VideoView) view.findViewById(R.id.video_view);
		mReload = view.findViewById(R.id.video_reload);
		mFullButton = (Button) view.findViewById(R.id.video_full_screen);
		mReload.setOnClickListener(this);
		mFullButton.setOnClickListener(this);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error handled, and the only visible effect is the
				// reload hint.
				mReload.setVisibility(View.VISIBLE);
				return true;
			}
		});
		String argUrl = getArguments() != null ? getArguments().getString("url") : null;
		if (argUrl != null) {
			play(argUrl);
		}
		return view;
	}

	/**
	 * Any String posted on the default EventBus is taken as a URL; the null check skips events
	 * before onCreateView and after onDestroyView.
	 */
	public void onEventMainThread(String url) {
		if (mVideoView != null) {
			play(url);
		}
	}

	protected void play(String url) {
		// url is kept so the reload hint can replay it, and a VideoDisplayActivity host is told
		// the new URL as well.
		this.url = url;
		if (getActivity() instanceof VideoDisplayActivity) {
			((VideoDisplayActivity) getActivity()).setUrl(url);
		}
		// Hides any error hint left from the previous attempt.
		mReload.setVisibility(View.GONE);
		mVideoView.setVideoPath(url);
		mVideoView.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.video_reload:
				if (mUpdate != null) {
					mUpdate.reloadVedio(url);
				} else {
					play(url);
				}
				break;
			case R.id.video_full_screen:
				doVideoFullOrWindow(!isFullScreen);
				break;
			default:
				break;
		}
	}

	/**
	 * Full screen turns the host landscape and stretches its player container; window mode gives
	 * the container back the layout it had.
	 */
	public void doVideoFullOrWindow(boolean full) {
		Activity activity = getActivity();
		// getView() must be non-null, so switching works only while the view exists.
		View container = (View) getView().getParent();
		// Captured only on the first call, while the container still has its original params, so
		// full-screen params never overwrite them.
		if (windowLayoutParams == null) {
			windowLayoutParams = container.getLayoutParams();
		}
		ViewGroup.LayoutParams params;
		if (full) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			params = windowLayoutParams;
		}
		isFullScreen = full;
		mFullButton.setText(full ? "退出全屏" : "全屏");
		// Other hosts get the orientation and flag changes, but their container keeps its layout.
		if (activity instanceof VideoDisplayActivity) {
			((VideoDisplayActivity) activity).resetBofangLayout(full, params);
		} else if (activity instanceof WeikeVideoDisplayActivity) {
			((WeikeVideoDisplayActivity) activity).resetBofangLayout(full, params);
		} else if (activity instanceof VideoDisplayActivity_v2) {
			((VideoDisplayActivity_v2) activity).resetBofangLayout(full, params);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mVideoView.stopPlayback();
		// Nulling the view makes the EventBus handler ignore URLs until a new view is created.
		mVideoView = null;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
