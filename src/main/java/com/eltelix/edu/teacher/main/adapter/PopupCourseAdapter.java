/*
 * Lists course names from CourseEntity items in a popup. The row at the selected position is drawn
 * in the main blue text color and all other rows in the popup course text color.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.entity.CourseEntity;

import java.util.ArrayList;
import java.util.List;

public class PopupCourseAdapter extends BaseAdapter {

	private List<CourseEntity> listItems;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Position drawn as selected. The default -1 matches no row, so nothing is highlighted until
	 * setSelectItem is called.
	 */
	private int selectItem = -1;

	public PopupCourseAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		listItems = new ArrayList<CourseEntity>();
	}

	public PopupCourseAdapter(Context context, List<CourseEntity> listItems) {
		this.context = context;
		this.listItems = listItems;
		this.inflater = LayoutInflater.from(context);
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
	 * Stores the position only. The highlight changes at the next getView pass, so callers redraw,
	 * for example with notifyDataSetChanged.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseHodler courseHodler;
		if (convertView == null) {
			courseHodler = new CourseHodler();
			convertView = inflater.inflate(R.layout.item_popup_course, null);
			courseHodler.course = (TextView) convertView.findViewById(R.id.btn_popup_course);
			convertView.setTag(courseHodler);
		} else {
			courseHodler = (CourseHodler) convertView.getTag();
		}
		courseHodler.course.setText(listItems.get(position).getCourseName());


		// Both branches set the color because a recycled view may still carry the highlight from
		// another position.
		if (position == selectItem) {
			courseHodler.course.setTextColor(context.getResources().getColor(R.color.main_blue));
		} else {
			courseHodler.course.setTextColor(context.getResources().getColor(R.color.popupCourseText));
		}
		return convertView;
	}

	public final class CourseHodler {
		public TextView course;
	}
}
