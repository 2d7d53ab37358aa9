// Stand-in for SuperVideoPlayer: the platform VideoView plays the list of videos; its bar reports close and full screen.
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.android.tedcoder.wkvideoplayer.model.Video;

import java.util.ArrayList;

public class SuperVideoPlayer extends FrameLayout {
    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();
    }

    private static final long HIDE_CONTROLLER_MS = 3000;

    private final VideoView videoView;
    private final MediaController controller;
    private final Runnable hideController = new Runnable() {
        @Override
        public void run() {
            controller.setVisibility(View.GONE);
        }
    };
    private VideoPlayCallbackImpl callback;
    private boolean autoHideController = true;
    private ArrayList<Video> videos;
    private int videoIndex;

    public SuperVideoPlayer(Context context) {
        this(context, null);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform VideoView plays here, and no loading view or seek bar is shown, both of
        // which the library's player has.
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controller = new MediaController(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        controller.switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onSwitchPageType();
            }
        });
        controller.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onCloseVideo();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.setVisibility(View.VISIBLE);
                scheduleHide();
            }
        });
        // Plays the next video of the list; after the last one the play is finished.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videos != null && videoIndex + 1 < videos.size()) {
                    play(videoIndex + 1, 0, 0);
                } else if (callback != null) {
                    callback.onPlayFinish();
                }
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        this.callback = callback;
    }

    public void setAutoHideController(boolean autoHide) {
        autoHideController = autoHide;
        if (!autoHide) {
            removeCallbacks(hideController);
            controller.setVisibility(View.VISIBLE);
        }
    }

    public void setPageType(MediaController.PageType type) {
        controller.setPageType(type);
    }

    /** Plays videos[selectVideo] in its format selectFormat, from seekTime ms. */
    public void loadMultipleVideo(ArrayList<Video> videos, int selectVideo, int selectFormat, int seekTime) {
        this.videos = videos;
        play(selectVideo, selectFormat, seekTime);
    }

    private void play(int index, int format, int seekTime) {
        videoIndex = index;
        videoView.setVideoPath(videos.get(index).getVideoUrl().get(format).getFormatUrl());
        if (seekTime > 0) {
            videoView.seekTo(seekTime);
        }
        videoView.start();
        controller.setVisibility(View.VISIBLE);
        scheduleHide();
    }

    private void scheduleHide() {
        removeCallbacks(hideController);
        if (autoHideController) {
            postDelayed(hideController, HIDE_CONTROLLER_MS);
        }
    }

    public void close() {
        removeCallbacks(hideController);
        videoView.stopPlayback();
    }
}
