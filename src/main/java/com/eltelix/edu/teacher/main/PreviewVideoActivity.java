/*
 * Plays the video named by the "videoPath" extra with standard media controls. The finish button
 * grabs a frame, shrinks it into a small JPEG thumbnail, and wraps path and thumbnail in a
 * WeVideoEntity. If "isForResult" is true, the entity goes back to the caller as an OK result;
 * otherwise SendWeVideoActivity is opened with it. In both cases this screen then finishes.
 */
package com.eltelix.edu.teacher.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.entity.WeVideoEntity;
import com.eltelix.edu.teacher.main.util.ScreenUtil;

import java.io.ByteArrayOutputStream;

public class PreviewVideoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private VideoView mPreVideo;
    private String path;
    private RelativeLayout mTitleBarPre;
    private ImageButton mBtnPreBack;
    private RelativeLayout mBottomPre;
    private ProgressBar mProgressPre;
    private TextView mTvTotalTime;
    private ImageButton mBtnPreFinish;
    private RelativeLayout mPercentRl;
    private TextView mPercentTv;
    private ProgressBar mUploadProgressBar;
    /**
     * Binds the views and also starts playback right away, so it must run after setContentView.
     */
    private void assignViews() {
        mPreVideo = (VideoView)findViewById( R.id.pre_video );
        mTitleBarPre = (RelativeLayout)findViewById( R.id.title_bar_pre );
        mBtnPreBack = (ImageButton)findViewById( R.id.btn_pre_back );
        mBottomPre = (RelativeLayout)findViewById( R.id.bottom_pre );
        mProgressPre = (ProgressBar)findViewById( R.id.progress_pre );
        mTvTotalTime = (TextView)findViewById( R.id.tv_total_time );
        mBtnPreFinish = (ImageButton)findViewById( R.id.btn_pre_finish );
        mPercentRl = (RelativeLayout)findViewById( R.id.percent_rl );
        mPercentTv = (TextView)findViewById( R.id.percent_tv );
        mUploadProgressBar = (ProgressBar)findViewById( R.id.upload_progressBar );
        mBtnPreBack.setOnClickListener(this);

        path = getIntent().getStringExtra("videoPath");
        MediaController controller=new MediaController(this);
        // Bottom padding of 180dp raises the controller above the bottom of the screen.
        controller.setPadding(0,0,0,ScreenUtil.dip2px(this,180));//设置相对偏移位置
        controller.setMediaPlayer(mPreVideo);
        mPreVideo.setMediaController(controller);
        mPreVideo.setVideoPath(path);
        mPreVideo.canPause();
        mPreVideo.canSeekBackward();
        mPreVideo.canSeekForward();
        mPreVideo.start();
        mBtnPreFinish.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_preview_video );
        assignViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_pre_back:
                finish();
                break;
            case R.id.btn_pre_finish:
                // Reads one frame, chosen by the retriever, from the video file. The finally block
                // releases the retriever even if setDataSource throws.
                MediaMetadataRetriever media=new MediaMetadataRetriever();
                Bitmap bitmap;
                try {
                    media.setDataSource(path);
                    bitmap = media.getFrameAtTime();
                } finally {
                    try {
                        media.release();
                    } catch (Exception e) {
                        // nothing more to free
                    }
                }
                byte[] bytes = compressImage(bitmap);

                WeVideoEntity mWeVideoEntity = new WeVideoEntity();
                mWeVideoEntity.setPath(path);
                mWeVideoEntity.setThumb(bytes);

                // Defaults to false, so a caller that omits the extra gets the send screen rather
                // than a result.
                boolean isForResult = getIntent().getBooleanExtra("isForResult", false);
                if (!isForResult) {

                    // 跳转到发送动态页
                    Intent intent = new Intent(PreviewVideoActivity.this, SendWeVideoActivity.class);
                    intent.putExtra("WeVideoEntity", mWeVideoEntity);
                    startActivity(intent);

                } else {

                    Intent data = new Intent();
                    data.putExtra("WeVideoEntity", mWeVideoEntity);
                    setResult(RESULT_OK, data);

                }

                finish();
                break;
        }
    }
    /**
     * Encodes at quality 100, then keeps lowering quality by 10 and re-encoding while the output
     * is over 20 KB by integer division. That means 21503 bytes passes and 21504 bytes does not.
     * For example, if quality 100 gives 80 KB, 90 gives 30 KB and 80 gives 19 KB, it returns the
     * 80 encoding. There are at most ten retries, the last at quality 0.
     */
    private byte[] compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // stop at quality 0, compress() rejects negative quality values
        while ( baos.toByteArray().length / 1024>20 && options > 0) {
            // Clears the stream so the size check and the result hold only the newest encoding,
            // not all of them appended together.
            baos.reset();
            options -=10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        return baos.toByteArray();
    }
}
