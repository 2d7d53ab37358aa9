/*
 * A dialog that shows one student's attendance for a single day: name, avatar, the date split into
 * year and month-day, and a row of status bars above a row of times, one pair for each result.
 * Callers in the same package build it and then chain the setters, since each one returns the
 * dialog. Tapping anywhere on the content dismisses it. The image options come from an instance
 * initializer, so they are ready before any setter can load the avatar.
 */
package com.eltelix.edu.teacher.attendance;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.main.util.ScreenUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class AttendanceDetailDialog extends Dialog {
    private TextView tvName;
    private TextView tvDate;
    private TextView tvYear;
    private View view;
    private CircleImageView avatar;
    private LinearLayout attendance_status_ll, attendance_status_time_ll;
    private Context mContext;
    private DisplayImageOptions options;
    {
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) //设置图片缩放方式
                .showImageOnFail(R.drawable.mine_head)
                .cacheInMemory(true)
                .build();
    }

    public AttendanceDetailDialog(Context context) {
        // The one-argument form always uses the DialogMatchScreen theme.
        this(context, R.style.DialogMatchScreen);
    }

    public AttendanceDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    /**
     * Looks up every child once so the setters can fill them later; the inflated root becomes the
     * dialog content.
     */
    private void initView(Context context) {
        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_attendane_detail, null);
        avatar = (CircleImageView) view.findViewById(R.id.attendance_user_head_iv);
        tvName = (TextView) view.findViewById(R.id.attendance_username_tv);
        attendance_status_ll = (LinearLayout) view.findViewById(R.id.attendance_status_ll);
        attendance_status_time_ll = (LinearLayout) view.findViewById(R.id.attendance_status_time_ll);
        tvDate = (TextView) view.findViewById(R.id.attendance_month_day_tv);
        tvYear = (TextView) view.findViewById(R.id.attendance_year_tv);
        // The whole content area acts as a close button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    AttendanceDetailDialog setName(String name) {
        tvName.setText(name);
        return this;
    }

    AttendanceDetailDialog setAvatar(String url) {
        // If the image fails to load, the avatar shows mine_head through options.
        BitmapUtils.displayImage2Circle(avatar, url, null, options);
        return this;
    }

    /**
     * Expects a "yyyy-MM-dd" style string of at least five characters, or substring throws. The
     * first four characters go to the year, and everything after the separator at index 4 goes to
     * the month-day field, for example "MM-dd".
     */
    AttendanceDetailDialog setDate(String date) {
        tvYear.setText(date.substring(0, 4));
        tvDate.setText(date.substring(5));
        return this;
    }

    /**
     * Appends one coloured 30x4 dp bar and one 12sp time label per element, each with a 20 dp
     * right margin, so the two rows line up column by column. Each call adds views without
     * removing earlier ones, and a null array adds nothing. Every element must have an int
     * "result" and a string "punctualTime".
     */
    AttendanceDetailDialog setAtteandanceResult(JsonArray jsonArray) {
        final int imagePad = ScreenUtil.dip2px(mContext, 30);
        final int height = ScreenUtil.dip2px(mContext, 4);
        final int spaceLen = ScreenUtil.dip2px(mContext, 20);
        if (jsonArray!=null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject attendanceObj = jsonArray.get(i).getAsJsonObject();
                int type = attendanceObj.get("result").getAsInt();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imagePad, height);
                layoutParams.rightMargin = spaceLen;
                ImageView imageView = new ImageView(mContext);
                attendance_status_ll.addView(imageView, layoutParams);
                final TextView textView = new TextView(mContext);
                textView.setTextSize(12);
                String signInTime = attendanceObj.get("punctualTime").getAsString();
                // An empty time becomes INVISIBLE rather than GONE, so its slot still takes space
                // and later times stay under their bars.
                if (TextUtils.isEmpty(signInTime)) {
                    textView.setVisibility(View.INVISIBLE);
                } else {
                    textView.setText(signInTime);
                }
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textLayoutParams.rightMargin = spaceLen;
                attendance_status_time_ll.addView(textView, textLayoutParams);
                // The codes 0 to 4 map to normal, late, leave early, on leave and unknown. Any
                // other code leaves the bar with no background, so it takes space but shows
                // nothing.
                switch (type) {
                    case 0:
                        imageView.setBackgroundResource(R.drawable.attendance_normal);
                        break;
                    case 1:
                        imageView.setBackgroundResource(R.drawable.attendance_late);
                        break;
                    case 2:
                        imageView.setBackgroundResource(R.drawable.attendance_leave_early);
                        break;
                    case 3:
                        imageView.setBackgroundResource(R.drawable.attendance_leave);
                        break;
                    case 4:
                        imageView.setBackgroundResource(R.drawable.attendance_unknown);
                        break;
                }
            }
        }
        return this;
    }

}
