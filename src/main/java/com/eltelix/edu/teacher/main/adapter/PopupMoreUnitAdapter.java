/*
 * Shows unit names, given as strings, in a popup. The selected position shows the marker image and
 * main blue text; every other row hides the image and uses the unit text color.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class PopupMoreUnitAdapter extends BaseAdapter {

	private List<String> listItems;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * -1 matches no position, so no row shows the marker image until setSelectItem is called.
	 */
	private int selectItem = -1;
	public PopupMoreUnitAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		listItems = new ArrayList<String>();
	}

	public PopupMoreUnitAdapter(Context context, List<String> listItems) {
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
	 * Only records the position. The rows change once the list is redrawn, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnitHodler unitHodler;
		if (convertView == null) {
			unitHodler = new UnitHodler();
			convertView = inflater.inflate(R.layout.item_popup_unit, null);
			unitHodler.unit = (TextView) convertView.findViewById(R.id.unit_tv);
			unitHodler.unit_img =  (ImageView) convertView.findViewById(R.id.popup_unit_img);
			convertView.setTag(unitHodler);

		} else {
			unitHodler = (UnitHodler) convertView.getTag();
		}
		unitHodler.unit.setText(listItems.get(position));

		if (position == selectItem) {
			// Both branches run on every bind because row views are reused. Unselected rows use
			// GONE, so they are laid out without the image's space.
			unitHodler.unit_img.setVisibility(View.VISIBLE);
			unitHodler.unit.setTextColor(context.getResources().getColor(R.color.main_blue));
		} else {
			unitHodler.unit_img.setVisibility(View.GONE);
			unitHodler.unit.setTextColor(context.getResources().getColor(R.color.popupSubUnitText));
		}
		return convertView;
	}

	public final class UnitHodler {
		public TextView unit;
		public ImageView unit_img;
	}
}
