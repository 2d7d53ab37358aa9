/*
 * Extends ViewFlipper so that every change of the shown child is passed to one ViewSwitchListener,
 * set directly or through a FlowIndicator.
 */
package com.eltelix.edu.teacher.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * Shows one child at a time and tells a listener (such as a FlowIndicator) when the shown child
 * changes.
 */
public class ViewFlow extends ViewFlipper {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private ViewSwitchListener mViewSwitchListener;

    public ViewFlow(Context context) {
        super(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        mViewSwitchListener = listener;
    }

    /**
     * Shares the single listener field, so an indicator replaces any listener set before. It also
     * gives the indicator this view.
     */
    public void setFlowIndicator(FlowIndicator indicator) {
        mViewSwitchListener = indicator;
        indicator.setViewFlow(this);
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        // ViewAnimator's showNext and showPrevious also go through here. The child check avoids
        // reporting a null view when the flipper is empty.
        if (mViewSwitchListener != null && getChildCount() > 0) {
            mViewSwitchListener.onSwitched(getCurrentView(), getDisplayedChild());
        }
    }
}
