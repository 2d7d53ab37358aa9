/*
 * Lets the user pick a day on a month calendar, starting from the Date passed as the "date" extra,
 * and returns the chosen day to the caller. startForResult builds the launch intent, and onCreate
 * reads it, shows the date in the title and preselects it in the calendar. Each tap goes through
 * onDateSelected, which updates the title. The confirm button returns the calendar's selection, or
 * the original date if nothing is selected, under the "date" key with RESULT_OK. Both paths run
 * afterTodayRestriction, which blocks days later than the current moment unless isTomorrowEnable
 * is set.
 */
package com.eltelix.edu.teacher.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.eltelix.edu.teacher.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatePickerActivity extends BaseFragmentActivity implements View.OnClickListener,OnDateSelectedListener {
    private MaterialCalendarView mCalendarView;
    private TextView mTitle;
    private Date oldDate;
    /**
     * Formats as a four-digit year and two-digit month and day, each followed by its Chinese unit
     * character; it is used only for the title.
     */
    private SimpleDateFormat sdfYmd = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Static, so it is shared by every instance; startForResult and onCreate both write it.
     */
    private static boolean isTomorrowEnable = false;
    private static final String TAG = DatePickerActivity.class.getSimpleName().toString();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);
        overridePendingTransition(R.anim.anim_enter_from_bottom,android.R.anim.fade_out);
        mTitle= (TextView) findViewById(R.id.txt_title_name);
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        mCalendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        oldDate= (Date) getIntent().getSerializableExtra("date");
        // The current static value is the default, so a launch without the extra keeps whatever an
        // earlier launch stored.
        isTomorrowEnable = getIntent().getBooleanExtra("isTomorrowEnable", isTomorrowEnable);

        //通过intent获取从上一个界面传过来的当前日期
        setMtitle(oldDate);
        mCalendarView.setOnDateChangedListener(this);
        mCalendarView.setCurrentDate(oldDate);
        mCalendarView.setSelectedDate(oldDate);
        mCalendarView.setTopbarVisible(true);
        // Only today's cell gets the circular background; every other day keeps the calendar's
        // default look.
        mCalendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return day.equals(CalendarDay.today());
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_cicle_main_color));
            }
        });

    }



    /**
     * Needs a non-null date, so the "date" extra must be present, or formatting throws.
     */
    private void setMtitle(Date Olddate) {
        String date = sdfYmd.format(Olddate);
        mTitle.setText(date);

    }

    public static void startForResult(Activity activity,int requestCode,Date date,boolean isTomorrowEnable) {
        Intent intent=new Intent(activity,DatePickerActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("isTomorrowEnable", isTomorrowEnable);
        activity.startActivityForResult(intent,requestCode);
        // The flag goes into both the intent extra and the static field; onCreate reads the extra
        // back.
        DatePickerActivity.isTomorrowEnable = isTomorrowEnable;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_title_back:
                overridePendingTransition(R.anim.abc_fade_in,R.anim.anim_exit_from_bottom);
                finish();
                break;
            case R.id.btn_right: {
                Intent data = new Intent();
                CalendarDay day = mCalendarView.getSelectedDate();
                Date date = null;
                if (day != null) {
                    date = day.getDate();
                } else {
                    date = oldDate;
                }

                // A rejected date shows a toast and leaves the picker open with no result set.
                if (!afterTodayRestriction(date)) {

                    data.putExtra("date", date);
                    setResult(RESULT_OK, data);
                    overridePendingTransition(R.anim.abc_fade_in,R.anim.anim_exit_from_bottom);
                    finish();
                }
                break;
            }
                default:break;
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        Log.i(TAG,"onDateSelected: 111111111111");
        Date mDate = date.getDate();
        // When the tapped day is rejected, the title keeps the last accepted date while the
        // calendar still shows the new selection; the confirm button checks the date again.
        if (!afterTodayRestriction(mDate)){
            setMtitle(mDate);
        }
    }

    private boolean afterTodayRestriction(Date mDate){
        // Compares against the current time, so at 10:00 today any day from tomorrow on is after
        // now and is rejected while isTomorrowEnable is false. Returns true when the date is
        // blocked.
        if (!isTomorrowEnable && mDate.after(new Date())){
            Toast.makeText(this,"超过当前日期了",Toast.LENGTH_SHORT).show();
            return true;
        }else {
            return false;
        }
    }
}
