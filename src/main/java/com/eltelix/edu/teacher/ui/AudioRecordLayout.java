/*
 * Draws a curved line behind two child views, from the recording button to the cancel button.
 * onLayout finds the children and computes their centres, building the path the first time. onDraw
 * strokes the path in gray when line drawing is on and in white otherwise.
 */
package com.eltelix.edu.teacher.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.homework.audiorecord.AudioRecordImageView;

public class AudioRecordLayout extends RelativeLayout {
    private static final String TAG = AudioRecordLayout.class.getSimpleName().toString();
    private final Paint mGrayPaint = new Paint();
    private final Paint mWhitePaint = new Paint();
    private final Path mPath = new Path();
    private ImageView mIvCancel;
    private AudioRecordImageView mRecordImageView;
    /**
     * Centres of the recording button (start) and the cancel button (end) in this layout's
     * coordinates, refreshed on every layout.
     */
    private float startX, startY, endX, endY;
    private boolean isDrawLine;
    /**
     * Guards the one-time path build; later layouts update the centre fields but not the path.
     */
    private boolean isFirst = true;

    public AudioRecordLayout(Context context) {
        super(context);
        // When the view is inflated from XML, the children are added after the constructor runs,
        // so these lookups can return null; onLayout looks them up again.
        findViews();
        initPaint();
    }

    public AudioRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        initPaint();
    }

    /**
     * Does not request a redraw; the new colour appears on the next draw.
     */
    public void setDrawLine(boolean drawLine) {
        isDrawLine = drawLine;
    }

    private void initPaint() {
        mGrayPaint.setAntiAlias(true);
        mGrayPaint.setStyle(Paint.Style.STROKE);
        mGrayPaint.setStrokeWidth(2);
        mGrayPaint.setColor(Color.GRAY);

        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setStyle(Paint.Style.STROKE);
        mWhitePaint.setStrokeWidth(2);
        mWhitePaint.setColor(Color.WHITE);
    }

    private void findViews() {
        mIvCancel = (ImageView) findViewById(R.id.ivCancel);
        mRecordImageView = (AudioRecordImageView) findViewById(R.id.ivRecording);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mIvCancel == null) {
            mIvCancel = (ImageView) findViewById(R.id.ivCancel);
        }
        if (mRecordImageView == null) {
            mRecordImageView = (AudioRecordImageView) findViewById(R.id.ivRecording);
        }

        // The integer sum and division happen before the float conversion, e.g. top 10 and bottom
        // 25 give 17.0, not 17.5.
        startY = (mRecordImageView.getTop() + mRecordImageView.getBottom()) / 2;
        startX = (mRecordImageView.getLeft() + mRecordImageView.getRight()) / 2;
        endY = (mIvCancel.getTop() + mIvCancel.getBottom()) / 2;
        endX = (mIvCancel.getLeft() + mIvCancel.getRight()) / 2;
        if (isFirst) {
            // curve from the recording button to the cancel button, built only once
            mPath.moveTo(startX, startY);
            // The control point sits at the horizontal midpoint at the start height, so the curve
            // leaves the record button level and bends toward the cancel button.
            mPath.quadTo((startX + endX) / 2, startY, endX, endY);
            isFirst = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw: ");
        if (isDrawLine) {
            canvas.drawPath(mPath, mGrayPaint);
        } else {
            canvas.drawPath(mPath, mWhitePaint);
        }

    }
}
