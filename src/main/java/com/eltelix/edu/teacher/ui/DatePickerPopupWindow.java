/*
 * Full-screen popup holding a calendar with today highlighted. Tapping a date checks it against
 * the optional future-date limit. An allowed date closes the popup and is passed as a Date to this
 * class's own OnDateSelectedListener, while a blocked one shows a toast and leaves the popup open.
 * Tapping the area around the calendar also closes it.
 */
package com.eltelix.edu.teacher.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.eltelix.edu.teacher.R;

import java.util.Date;

/**
 * Implements the calendar library's listener, which takes a CalendarDay; callers register the
 * nested interface of the same simple name instead.
 */
public class DatePickerPopupWindow extends PopupWindow
        implements com.prolificinteractive.materialcalendarview.OnDateSelectedListener {

    private Context mContext;
    /**
     * False by default, which blocks dates after the current moment.
     */
    private boolean isTomorrowEnable = false;
    private OnDateSelectedListener dateSelectedListener;

    public DatePickerPopupWindow(Context context) {
        super(context);
        initView(context);
    }

    public DatePickerPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setDateSelectedListener(OnDateSelectedListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }

    /**
     * A setter despite its name; it must be called before the user picks a date to take effect.
     */
    public void isTomorrowEnable(boolean isTomorrowEnable) {
        this.isTomorrowEnable = isTomorrowEnable;
    }

    private void initView(Context context) {
        this.mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popu_date_picker, null);
        MaterialCalendarView calendarView = (MaterialCalendarView) contentView.findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);
        calendarView.setTopbarVisible(true);
        // Compares against CalendarDay.today() when the decorator is evaluated, so only the
        // current day gets the highlight background.
        final DayViewDecorator calendarDecorator = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                //判断是否高亮显示当前日期
                return day.equals(CalendarDay.today());
            }

            @Override
            public void decorate(DayViewFacade view) {
                //设置高亮背景
                view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_cicle_main_color));
            }
        };
        calendarView.addDecorator(calendarDecorator);

        // outside_content surrounds the calendar; because the window fills the screen, this click
        // acts as the touch outside.
        contentView.findViewById(R.id.outside_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerPopupWindow.this.dismiss();
            }
        });

        this.setContentView(contentView);
        /* 设置弹出窗口特征 */
        this.setAnimationStyle(R.style.popwin_anim_style);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setTouchable(true);
        // Full-screen in both directions, so the transparent area around the calendar still
        // belongs to the popup and can receive that click.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                Log.i("datepicker", "onTouch : ");

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        this.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
    }

    /**
     * Returns true, after showing a toast, when the date must be rejected. This happens only when
     * future dates are disabled and the date lies after the current time.
     */
    private boolean afterTodayRestriction(Date selectDate) {
        if (!isTomorrowEnable) {
            if (selectDate.after(new Date())) {
                Toast.makeText(mContext, "超过当前日期了", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        Date selectDate = date.getDate();
        if (afterTodayRestriction(selectDate)) {// 超过今天的限制
        } else {
            // The popup closes before the listener runs, and the listener is optional.
            dismiss();
            if (dateSelectedListener != null) {
                dateSelectedListener.onDateSelected(selectDate);
            }
        }
    }

    /**
     * Callback that receives the java.util.Date taken from the selected CalendarDay.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(Date selectedDate);
    }
}
