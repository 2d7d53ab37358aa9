/*
 * Shows subject names, given as plain strings, in a popup. The row at the selected position gets a
 * white background and main blue text; all other rows get the popup background and the subject
 * text color.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class PopupMoreSubjectAdapter extends BaseAdapter {

	private List<String> listItems;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;

	public PopupMoreSubjectAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		listItems = new ArrayList<String>();
	}

	public PopupMoreSubjectAdapter(Context context, List<String> listItems) {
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
	 * Only records the position. The look changes once the list is redrawn, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectHodler subjectHodler;
		if (convertView == null) {
			subjectHodler = new SubjectHodler();
			convertView = inflater.inflate(R.layout.item_popup_subject, null);
			subjectHodler.subject = (TextView) convertView.findViewById(R.id.subject_tv);
			convertView.setTag(subjectHodler);
		} else {
			subjectHodler = (SubjectHodler) convertView.getTag();
		}
		subjectHodler.subject.setText(listItems.get(position));
		// Background and text color are set in both branches, since a recycled row view may come
		// from the selected position.
		if (position == selectItem) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			subjectHodler.subject.setTextColor(context.getResources().getColor(R.color.main_blue));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.popupCourseBackgroud));
			subjectHodler.subject.setTextColor(context.getResources().getColor(R.color.popupSubUnitText));
		}
		return convertView;
	}

	public final class SubjectHodler {
		public TextView subject;
	}
}
