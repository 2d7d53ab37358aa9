/*
 * Binds lesson records, each a map of named fields, to rows showing period title, unit, lesson,
 * grade, subject and creation date. Fields are read as "" + value, so a missing key becomes the
 * text "null", which the lesson view and the click handler treat as empty. A tap stores the
 * record's id in the "beike" preferences under "lesson" and opens BeikeResActivity with a course
 * name. addNewDatas replaces the rows and addMoreDatas appends, both notifying the list; setData
 * only swaps the list reference.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.BeikeResActivity;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.main.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BeikeAdapter_V2 extends BaseAdapter {

    /**
     * A list given to the constructor or to setData is used as is, so addNewDatas and addMoreDatas
     * change the caller's list too.
     */
    private List<Map<String,Object>> listItems;
    private LayoutInflater inflater;
    private Context context;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();

    public BeikeAdapter_V2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        listItems = new ArrayList<Map<String, Object>>();
    }

    public BeikeAdapter_V2(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sends no notification; the caller must call notifyDataSetChanged, or the list keeps drawing
     * the old count.
     */
    public void setData(List<Map<String, Object>> listItems) {
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null batch changes nothing and sends no notification.
     */
    public void addMoreDatas(List<Map<String, Object>> listItems) {
        if (listItems != null) {
            this.listItems.addAll(this.listItems.size(), listItems);
            notifyDataSetChanged();
        }
    }

    public void addNewDatas(List<Map<String, Object>> listItems) {
        // Clearing comes before the null check, so addNewDatas(null) empties the list and still
        // notifies.
        this.listItems.clear();
        if (listItems != null) {
            this.listItems.addAll(0, listItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BeikeHodler beikeHodle;
        if (convertView == null) {
            beikeHodle = new BeikeHodler();
            // Inflated without a parent, so layout_ attributes on the item's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.item_beike_v2, null);
            beikeHodle.title_tv = (TextView) convertView.findViewById(R.id.beike_title);
            beikeHodle.unit_tv = (TextView) convertView.findViewById(R.id.beike_unit);
            beikeHodle.course_tv = (TextView) convertView
                    .findViewById(R.id.beike_course);
            beikeHodle.grade_tv = (TextView) convertView.findViewById(R.id.beike_grade);
            beikeHodle.subject_tv = (TextView) convertView.findViewById(R.id.beike_subject);
            beikeHodle.date_tv = (TextView) convertView.findViewById(R.id.beike_data);
            convertView.setTag(beikeHodle);
        } else {
            beikeHodle = (BeikeHodler) convertView.getTag();
        }
        beikeHodle.title_tv.setText("" + listItems.get(position).get("lessonPeriodName"));
        String unit = "" + listItems.get(position).get("unitName");
        String course = "" + listItems.get(position).get("lessonName");
        beikeHodle.unit_tv.setText(unit);
        // The string is never null here; a missing lessonName arrives as "null" and hides the
        // view.
        if (course == null || course.equals("") || course.equals("null")) {
            beikeHodle.course_tv.setVisibility(View.GONE);
        } else {
            // recycled rows may have hidden this view
            beikeHodle.course_tv.setVisibility(View.VISIBLE);
            beikeHodle.course_tv.setText("《" + course + "》");
        }
        String gradeName = StringUtils.getNotNullStr("" + listItems.get(position).get("gradeName"));
        beikeHodle.grade_tv.setText(gradeName);

        String subjectName = StringUtils.getNotNullStr("" + listItems.get(position).get("subjectName"));
        beikeHodle.subject_tv.setText(subjectName);

        // 时间
        String cTime = "" + listItems.get(position).get("ctime");
        // ctime must be a whole number in the map: a missing value gives "null", and parseLong
        // then throws out of getView, since nothing here catches it.
        Long ctime = Long.parseLong(cTime);

        // -1 marks no time and blanks the view; any other value is seconds, so 1500000000 becomes
        // 1500000000000 ms before formatting, and the last three characters of the formatted text
        // are cut off.
        if (ctime != -1) {
            cTime = TimeUtils.getTime(ctime * 1000);
            beikeHodle.date_tv.setText(cTime.substring(0, cTime.length() - 3));
        } else {
            beikeHodle.date_tv.setText("");
        }

        // position is captured at bind time, but the map is read at tap time, so the tap acts on
        // whatever item then sits at that index.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("beike",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("lesson", "" + listItems.get(position).get("id"));
                // commit writes synchronously, so the lesson id is stored before the next activity
                // starts.
                editor.commit();
                Intent intent = new Intent(context, BeikeResActivity.class);
                String lessonName = "" + listItems.get(position).get("lessonName");
                if ("null".equals(lessonName)) {
                    lessonName = "";
                }
                String unitName = "" + listItems.get(position).get("unitName");
                if ("null".equals(unitName)) {
                    unitName = "";
                }
                // Example: lessonName missing and unitName "Unit 2" give lessonName "" and
                // courseName "Unit 2"; a present lessonName is always preferred.
                if (lessonName != null && lessonName.equals("")) {
                    intent.putExtra("courseName", unitName);
                } else {
                    intent.putExtra("courseName", lessonName);
                }
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the six text views found at inflate time, so rebinding a recycled row skips
     * findViewById.
     */
    public final class BeikeHodler {
        public TextView title_tv, unit_tv, course_tv, grade_tv, subject_tv, date_tv;
    }

}
