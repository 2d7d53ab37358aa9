/*
 * Turns one press on this image into one recording through the shared AudioRecoderUtils instance.
 * A press starts it; the release either stops it and reports the elapsed seconds and file path, or
 * cancels it. The cancel state follows the finger during the press and is mirrored to a parent
 * AudioRecordLayout so that it can draw its line.
 */
package com.eltelix.edu.teacher.homework.audiorecord;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.homework.AudioRecoderUtils;
import com.eltelix.edu.teacher.ui.AudioRecordLayout;

/**
 * Hold to record a voice clip; release to finish it, or release over the cancel mark (ivCancel in
 * the same layout) to drop it.
 */
public class AudioRecordImageView extends ImageView {

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    private AudioFinishRecorderListener mListener;
    private long mStartTime;
    /**
     * True while the finger is over the cancel view; reset on each new press.
     */
    private boolean mCancel;

    public AudioRecordImageView(Context context) {
        super(context);
    }

    public AudioRecordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartTime = System.currentTimeMillis();
                mCancel = false;
                AudioRecoderUtils.getInstance().startRec();
                break;
            case MotionEvent.ACTION_MOVE:
                setCancel(isOverCancel(event));
                break;
            case MotionEvent.ACTION_UP:
                if (mCancel || isOverCancel(event)) {
                    AudioRecoderUtils.getInstance().cancelRecording();
                } else {
                    AudioRecoderUtils.getInstance().stopRecording();
                    // Measured from the press, not taken from the recorder: a release 2,500 ms
                    // after the press reports 2.5 seconds.
                    float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
                    if (mListener != null) {
                        mListener.onFinished(seconds, AudioRecoderUtils.getInstance().getSaveFilePath());
                    }
                }
                // Cleared after every release so the parent's cancel line is gone before the next
                // press.
                setCancel(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                AudioRecoderUtils.getInstance().cancelRecording();
                setCancel(false);
                break;
            default:
                break;
        }
        // Returning true claims the gesture, so the move and up events of this press keep coming
        // here.
        return true;
    }

    private boolean isOverCancel(MotionEvent event) {
        // The global visible rect and the raw event coordinates are both in screen terms, so they
        // compare directly. With no ivCancel in the window, nothing cancels by position.
        View cancel = getRootView().findViewById(R.id.ivCancel);
        if (cancel == null) {
            return false;
        }
        Rect rect = new Rect();
        cancel.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    private void setCancel(boolean cancel) {
        mCancel = cancel;
        if (getParent() instanceof AudioRecordLayout) {
            AudioRecordLayout layout = (AudioRecordLayout) getParent();
            layout.setDrawLine(cancel);
            layout.invalidate();
        }
    }
}
