/*
 * Keeps one line of text within the view's inner width by stepping the text size down 1 px at a
 * time until it fits or reaches 8 sp. The width is measured with a copy of the view's paint. It
 * refits when the text changes and when the width changes. The size is only ever lowered, so
 * shorter text set after longer text keeps the smaller size.
 */
package com.eltelix.edu.teacher.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size (down to 8 sp) until the text fits its width.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;
    private final Paint mTestPaint = new Paint();

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    private void refitText(String text, int viewWidth) {
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0, so text set early is fitted later by
        // onSizeChanged; empty text keeps the current size.
        if (available <= 0 || text.length() == 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = getTextSize();
        // Measuring on a copy keeps the view's own paint at its size while the loop tries smaller
        // ones.
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        // Width scales about linearly with size: text 300 px wide at 40 px, in a 250 px area,
        // stops near 33 px.
        while (size > minSize && mTestPaint.measureText(text) > available) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        // Skipping an unchanged size avoids a needless relayout from setTextSize.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
