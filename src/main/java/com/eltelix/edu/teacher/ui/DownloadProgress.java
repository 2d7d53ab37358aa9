/*
 * A TextView shows one download's state as its label. A translucent teal bar behind the label
 * shows progress. setStatue picks the label and resets or fills mProgress, and setProgress updates
 * the percent. onDraw paints the bar only while the status is 1.
 */
package com.eltelix.edu.teacher.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Download button of a resource row. Status 0: not downloaded ("下载"); 1: downloading, showing
 * the percent with a filled bar; 2: done ("打开").
 */
public class DownloadProgress extends TextView {

    private int mStatue;
    private int mProgress;
    private final Paint mPaint = new Paint();

    public DownloadProgress(Context context) {
        this(context, null);
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Alpha 80 of 255 keeps the label readable over the bar.
        mPaint.setColor(Color.argb(80, 0, 150, 136));
        setStatue(0);
    }

    /**
     * Any status other than 0 or 1 counts as done; switching to 1 shows the stored progress, which
     * is 0 right after status 0.
     */
    public void setStatue(int statue) {
        mStatue = statue;
        if (statue == 0) {
            mProgress = 0;
            setText("下载");
        } else if (statue == 1) {
            setText(mProgress + "%");
        } else {
            mProgress = 100;
            setText("打开");
        }
        invalidate();
    }

    public int getStatue() {
        return mStatue;
    }

    /**
     * Percent 0-100; shown while the status is 1.
     */
    public void setProgress(int progress) {
        // Clamped, so 120 shows as 100% and -5 as 0%.
        mProgress = Math.max(0, Math.min(100, progress));
        if (mStatue == 1) {
            setText(mProgress + "%");
        }
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStatue == 1) {
            // Bar width is the progress share of the view width, e.g. 45% of 200 px is 90 px. It
            // is drawn before super.onDraw so the text paints over it.
            canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
        }
        super.onDraw(canvas);
    }
}
