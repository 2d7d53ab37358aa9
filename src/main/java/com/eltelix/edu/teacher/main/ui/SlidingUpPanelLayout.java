package com.eltelix.edu.teacher.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Main content above a panel (second child). A tap on the panel's first child (its handle)
 * expands the panel over the content or collapses it back to the handle.
 */
public class SlidingUpPanelLayout extends LinearLayout {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private PanelSlideListener mPanelSlideListener;
    private boolean mExpanded;

    public SlidingUpPanelLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() < 2) {
            return;
        }
        final ViewGroup panel = (ViewGroup) getChildAt(1);
        if (panel.getChildCount() > 0) {
            panel.getChildAt(0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setExpanded(!mExpanded);
                }
            });
        }
        setExpanded(false);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        View content = getChildAt(0);
        ViewGroup panel = (ViewGroup) getChildAt(1);
        content.setVisibility(expanded ? GONE : VISIBLE);
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        panel.setLayoutParams(expanded ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 1; i < panel.getChildCount(); i++) {
            panel.getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelSlide(panel, expanded ? 1f : 0f);
            if (expanded) {
                mPanelSlideListener.onPanelExpanded(panel);
            } else {
                mPanelSlideListener.onPanelCollapsed(panel);
            }
        }
    }
}
