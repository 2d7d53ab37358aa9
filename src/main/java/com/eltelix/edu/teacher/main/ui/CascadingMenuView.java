/*
 * Keeps, for each of the three levels, a list of AreaBean entries and a string adapter filled in
 * the same order, so a clicked row's position picks the matching bean. A click stores the bean for
 * its level. At the first two levels it refills the next list from the table by parent code, and a
 * province click also empties the area list. A click at the last level hands the three stored
 * choices to the listener.
 */
package com.eltelix.edu.teacher.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eltelix.edu.teacher.main.interfaces.CascadingMenuViewOnSelectListener;
import com.eltelix.edu.teacher.model.AreaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Three side-by-side lists: province, city and area. Choosing a province fills the cities,
 * choosing a city fills the areas, and choosing an area reports all three to the listener.
 */
public class CascadingMenuView extends LinearLayout {

	/** code, name, parent code ("0" for a province). */
	private static final String[][] AREAS = {
			{"110000", "北京市", "0"}, {"110100", "北京市", "110000"},
			{"110101", "东城区", "110100"}, {"110102", "西城区", "110100"},
			{"320000", "江苏省", "0"}, {"320100", "南京市", "320000"}, {"320500", "苏州市", "320000"},
			{"320102", "玄武区", "320100"}, {"320104", "秦淮区", "320100"}, {"320105", "建邺区", "320100"},
			{"320106", "鼓楼区", "320100"}, {"320506", "吴中区", "320500"}, {"320508", "姑苏区", "320500"}};

	/**
	 * mItems[i] and mAdapters[i] must stay the same length and order, because a click's position
	 * indexes mItems directly.
	 */
	private final List<AreaBean>[] mItems = new List[3];
	private final ArrayAdapter<String>[] mAdapters = new ArrayAdapter[3];
	/**
	 * The latest choice per level. The listener reads all three when an area is picked.
	 */
	private final AreaBean[] mSelected = new AreaBean[3];
	private CascadingMenuViewOnSelectListener mListener;

	public CascadingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < 3; i++) {
			// A copy of the loop index, so each click listener keeps its own level.
			final int level = i;
			mItems[i] = new ArrayList<AreaBean>();
			mAdapters[i] = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
			ListView listView = new ListView(context);
			listView.setAdapter(mAdapters[i]);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					select(level, mItems[level].get(position));
				}
			});
			// Zero width with weight 1 gives the three lists equal shares of the width.
			addView(listView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Starts with the provinces, whose parent code is "0". The other two lists start empty.
		fill(0, "0");
	}

	public void setCascadingMenuViewOnSelectListener(CascadingMenuViewOnSelectListener listener) {
		mListener = listener;
	}

	private void select(int level, AreaBean bean) {
		mSelected[level] = bean;
		if (level < 2) {
			fill(level + 1, bean.getCode());
			// Clears the area list after a new province, because its areas belonged to the old
			// city. Since fill(2, null) matches no row, the list ends up empty.
			if (level == 0) fill(2, null);
		} else if (mListener != null) {
			mListener.getValue(mSelected[0], mSelected[1], mSelected[2]);
		}
	}

	/** Shows in the list of the level the entries whose parent code is pcode (none for null). */
	private void fill(int level, String pcode) {
		// Both lists are cleared together to keep positions aligned.
		mItems[level].clear();
		mAdapters[level].clear();
		for (String[] a : AREAS) {
			if (a[2].equals(pcode)) {
				mItems[level].add(new AreaBean(a[0], a[1], a[2]));
				mAdapters[level].add(a[1]);
			}
		}
		mAdapters[level].notifyDataSetChanged();
	}
}
