/*
 * A horizontal LinearLayout whose children setStarCount builds, one ImageView per star. Each
 * star's click listener keeps its 1-based position. mStar holds the current rating, and setStar
 * repaints every child from it, so rebuilding the row keeps the rating.
 */
package com.eltelix.edu.teacher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of stars (5 unless setStarCount says otherwise). Touching the n-th star fills stars 1..n
 * and reports n.
 */
public class MyRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(int RatingCount);
    }

    private OnRatingChangeListener mListener;
    /**
     * Stored as given, fraction included; only its whole part is drawn.
     */
    private float mStar;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setStarCount(5);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }

    public void setStarCount(int starCount) {
        // Drops the old stars and their listeners before the new row is built.
        removeAllViews();
        for (int i = 0; i < starCount; i++) {
            // Captured per star: clicking the third child (i = 2) sets and reports 3.
            final int count = i + 1;
            ImageView star = new ImageView(getContext());
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(count);
                    // The listener hears only touches, not setStar calls made from code.
                    if (mListener != null) {
                        mListener.onRatingChange(count);
                    }
                }
            });
            addView(star);
        }
        // Reapplies the last rating to the new stars; a rating above the new count, such as 4 with
        // 3 stars, fills them all.
        setStar(mStar);
    }

    /**
     * Fills the first star stars (whole stars; the fraction is dropped).
     */
    public void setStar(float star) {
        mStar = star;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < (int) star
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }
}
