/*
 * Binds a list of student maps to attendance grid cells. Each cell shows a round avatar loaded by
 * uid, the student's name, a coloured status badge and a selection overlay. The adapter keeps the
 * caller's list reference rather than a copy. getView reads the current map values on every bind,
 * and clearAllSelectedStatus writes into those same maps before asking the view to redraw. Callers
 * select a student or set a status by changing that map's isChecked or status entry and then
 * calling notifyDataSetChanged.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.ui.AutoResizeTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignAttendanceAdapter extends BaseAdapter {

    private List<Map<String, Object>> studentList = new ArrayList<>();
    private Context context;
    /**
     * All three placeholder cases (loading, empty URL, failed load) show the same default head
     * drawable. Avatars are cached in memory and on disk, so scrolling back does not fetch them
     * again.
     */
    private DisplayImageOptions options = new DisplayImageOptions
            .Builder()
            .showStubImage(R.drawable.mine_head)
            .showImageForEmptyUri(R.drawable.mine_head)
            .showImageOnFail(R.drawable
                    .mine_head)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    /**
     * The list passed in is stored as is, so the next getView sees later edits made by the caller
     * or by clearAllSelectedStatus.
     */
    public SignAttendanceAdapter(Context context, List<Map<String, Object>> studentList) {
        this.context = context;
        this.studentList = studentList;

    }

    @Override
    public int getCount() {
        return studentList.size();
    }

    @Override
    public Object getItem(int i) {
        return studentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_sign_attendance, null);
            viewHolder = new ViewHolder();
            viewHolder.civStudentImg = (CircleImageView) convertView.findViewById(R.id.civ_student_img);
            viewHolder.tvAttandanceStatus = (TextView) convertView.findViewById(R.id.tv_attendance_status);
            viewHolder.tvStuName = (AutoResizeTextView) convertView.findViewById(R.id.tv_stu_name);
            // The layout's original name size is captured once per inflated view. A recycled cell
            // that was shrunk for a long name can then be restored for a short one.
            viewHolder.nameTextSize = viewHolder.tvStuName.getTextSize();
            viewHolder.rlSelected = (RelativeLayout) convertView.findViewById(R.id.rl_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // Every map must carry status (a String or null), isChecked (a Boolean), realname and uid.
        // A missing isChecked makes the unboxing cast below throw a NullPointerException.
        String attendanceStatus = (String) studentList.get(position).get("status");

        boolean isChecked = (boolean) studentList.get(position).get("isChecked");
        if (isChecked) {
            viewHolder.rlSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rlSelected.setVisibility(View.INVISIBLE);
        }
        // A null or empty status skips the switch and changes nothing on the badge.
        if (!TextUtils.isEmpty(attendanceStatus)) {
            // The case labels must match the status strings in the maps exactly. Two of them hide
            // the badge. The two that set the leave label also share its colour.
            switch (attendanceStatus) {
                case "none":
                    viewHolder.tvAttandanceStatus.setVisibility(View.INVISIBLE);
                    break;
                case "未请假":
                    viewHolder.tvAttandanceStatus.setVisibility(View.INVISIBLE);
                    break;
                case "请假":
                    viewHolder.tvAttandanceStatus.setBackgroundColor(context.getResources().getColor(R.color.attendance_ask_for_leave_text_color));
                    viewHolder.tvAttandanceStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvAttandanceStatus.setText(R.string.ask_for_leave_label);
                    break;
                case "迟到":
                    viewHolder.tvAttandanceStatus.setBackgroundColor(context.getResources().getColor(R.color.attendance_late_text_color));
                    viewHolder.tvAttandanceStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvAttandanceStatus.setText(R.string.be_late_label);
                    break;
                case "早退":
                    viewHolder.tvAttandanceStatus.setBackgroundColor(context.getResources().getColor(R.color.attendance_leave_earlier_text_color));
                    viewHolder.tvAttandanceStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvAttandanceStatus.setText(R.string.leave_earlier_label);
                    break;
                case "请假标志":
                    viewHolder.tvAttandanceStatus.setBackgroundColor(context.getResources().getColor(R.color.attendance_ask_for_leave_text_color));
                    viewHolder.tvAttandanceStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvAttandanceStatus.setText(R.string.ask_for_leave_label);
                    break;
            }
        }
        String realname = studentList.get(position).get("realname").toString();
        // Names longer than six characters drop to the 12sp dimension. For example, a
        // seven-character name is drawn at 12sp. A four-character name bound later to the same
        // recycled cell gets back the size saved at inflation.
        if (realname.length() > 6) {
            viewHolder.tvStuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_12sp));
        } else {
            viewHolder.tvStuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.nameTextSize);
        }
        viewHolder.tvStuName.setText(realname);
        // The avatar URL is the fixed avatar base followed by the student's uid and a show=1
        // parameter. The loader fetches it asynchronously and shows the stub until it arrives.
        String imgUrl = EduURLConstant.AVATAR_IMG_UID_URL + studentList.get(position).get("uid") + "&show=1";
        ImageLoader.getInstance().displayImage(imgUrl, viewHolder.civStudentImg, options);

        return convertView;
    }

    /**
     * Resets every student to unselected with status "none", which the switch in getView treats as
     * a hidden badge, then redraws. It writes into the shared maps, so the caller's data changes
     * too.
     */
    public void clearAllSelectedStatus(){
        for (int i = 0; i < studentList.size(); i++) {
            studentList.get(i).put("isChecked",false);
            studentList.get(i).put("status","none");
        }
        notifyDataSetChanged();
    }

    /**
     * Caches a cell's child views and its default name size, so a recycled cell skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        CircleImageView civStudentImg;
        TextView tvAttandanceStatus;
        AutoResizeTextView tvStuName;
        float nameTextSize;
        RelativeLayout rlSelected;
    }
}
