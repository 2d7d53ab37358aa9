package com.eltelix.edu.teacher.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the open-class filter: a label (the row's android:tag), the current choice in the
 * middle and an arrow. Clicking the row is handled by its OnClickListener.
 */
public class OpenclassScreeningView extends LinearLayout {

	private TextView mMiddleText;

	public OpenclassScreeningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setClickable(true);
		TextView label = new TextView(context);
		label.setText(getTag() == null ? "" : getTag().toString());
		label.setPadding(0, 0, pad, 0);
		addView(label);
		mMiddleText = new TextView(context);
		addView(mMiddleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView arrow = new TextView(context);
		arrow.setText(">");
		addView(arrow);
	}

	public void setMiddleText(String text) {
		mMiddleText.setText(text);
	}
}
