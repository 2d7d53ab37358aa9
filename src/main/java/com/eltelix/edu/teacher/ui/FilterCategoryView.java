/*
 * A filter tab with a label and a drop-down arrow, whose two nested backgrounds show whether it is
 * checked. The label and initial state come from the text and isChecked XML attributes. setChecked
 * later switches the backgrounds only when the state actually changes.
 */
package com.eltelix.edu.teacher.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;

public class FilterCategoryView extends LinearLayout {
    private static final String TAG = FilterCategoryView.class.getSimpleName();

    private Context mContext;
    private View contentView;
    private TextView tvName;
    private LinearLayout llInside;
    private LinearLayout llOutside;
    String text;
    boolean isChecked;

    public FilterCategoryView(Context context) {
        this(context, null);
    }

    public FilterCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, inflate returns this view itself, so lookups on contentView
        // search this view's children.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_filter_category, this, true);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.FilterCategoryView);

        //获取自定义属性和默认值
        text = mTypedArray.getString(R.styleable.FilterCategoryView_text);
        // Defaults to unchecked. The TypedArray is recycled right after, so both values must be
        // read before that line.
        isChecked = mTypedArray.getBoolean(R.styleable.FilterCategoryView_isChecked, false);
        mTypedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        llOutside = (LinearLayout) contentView.findViewById(R.id.ll_outside);
        llInside = (LinearLayout) contentView.findViewById(R.id.ll_inside);
        tvName = (TextView) contentView.findViewById(R.id.tv_name);
        // Called directly, not through changeViewIfNecessary, because that would skip the
        // unchanged initial state.
        changeViewByCheckState(isChecked);
        tvName.setText(text);
        final Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_selector);
        // setCompoundDrawables uses the drawable's own bounds, so a 30 by 30 pixel box is set
        // first.
        drawable.setBounds(0, 0, 30, 30);//左、上、右、下边界
        tvName.setCompoundDrawables(null, null, drawable, null);//在右边设置图标
    }

    public void setText(final String text) {
        this.text = text;
        tvName.setText(text);
    }

    /**
     * The old state is compared before isChecked is overwritten; swapping these two lines would
     * stop the backgrounds from ever changing.
     */
    public void setChecked(boolean checked) {
        changeViewIfNecessary(checked);
        isChecked = checked;
    }

    /**
     * 根据checked改变背景;状态未变化时不做改变
     */
    private void changeViewIfNecessary(boolean checked) {
        // XOR is true only when old and new differ, e.g. false^true redraws and true^true does
        // nothing.
        if (isChecked ^ checked) {
            Log.i(TAG, "changeViewIfNecessary: oldChecked=" + isChecked + ",checked=" + checked);
            changeViewByCheckState(checked);
        }
    }

    private void changeViewByCheckState(boolean checked) {
        // Checked: the outer box gets the rounded-top gray shape and the inner box none. Unchecked
        // reverses this, with a solid rounded gray inside.
        if (checked) {
            llOutside.setBackground(mContext.getResources().getDrawable(R.drawable.bg_round_without_bottom_gray));
            llInside.setBackground(null);
        } else {
            llOutside.setBackground(null);
            llInside.setBackground(mContext.getResources().getDrawable(R.drawable.bg_round_corner_soild_gray));
        }
    }


}
