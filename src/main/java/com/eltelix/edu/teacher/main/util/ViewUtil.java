/*
 * Builds placeholder views shown when a ListView or GridView has no items. Each setNoData overload
 * creates either a bold centred TextView or an inflated empty_view layout, adds it hidden to the
 * list's parent, and registers it with setEmptyView, so the AdapterView shows it only while the
 * adapter is empty. Every overload does nothing and returns null, or returns nothing, when context
 * is null. setNoDataTextAndResId then changes the image and hint of a view made from empty_view.
 */
package com.eltelix.edu.teacher.main.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;

/**
 * View工具栏
 * 
 */
public class ViewUtil {
	private static View view;

	/**
	 * 设置没有数据
	 */
	public static void setNoData(Context context, ListView listView, String msg) {
		// A null context skips everything, so the list gets no empty view at all.
		if (context != null) {
			TextView tv = new TextView(context);
			tv.setText(msg);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// setFlags replaces the paint's whole flag set with fake bold, rather than adding fake
			// bold to the flags already set.
			tv.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			tv.setGravity(Gravity.CENTER);
			// RelativeLayout params are used here, so the placeholder sizes itself correctly only
			// when the list's parent is a RelativeLayout.
			tv.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// Starts hidden; once registered below, the AdapterView shows or hides it according to
			// whether its adapter is empty. The next line needs the list to be attached, since a
			// null parent or one that is not a ViewGroup would throw.
			tv.setVisibility(View.GONE);
			((ViewGroup) listView.getParent()).addView(tv);
			// The placeholder is added to the parent on every call, so calling this twice for one
			// list leaves two views in the parent.
			listView.setEmptyView(tv);

		}
	}
	

	/**
	 * 设置没有数据
	 */
	public static void setNoData(Context context, GridView gridview, String msg) {
		if (context != null) {
			TextView tv = new TextView(context);
			tv.setText(msg);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			tv.setVisibility(View.GONE);
			((ViewGroup) gridview.getParent()).addView(tv);
			gridview.setEmptyView(tv);
		}
	}
	
	
	/**
	 * 设置没有数据
	 */
	public static View setNoData(Context context, ListView listView) {
		View view = null;
		if (context != null) {
			LayoutParams par = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// -1 is RelativeLayout.TRUE, which switches the centre-in-parent rule on.
			par.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			// Inflated with a null root, so the layout's own root params are dropped, which is why
			// the params built above are set by hand.
			view = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
			view.setLayoutParams(par);
			view.setVisibility(View.GONE);
			((ViewGroup) listView.getParent()).addView(view);
			listView.setEmptyView(view);
		}
		return view;
	}
	
	
	/**
	 * 设置没有数据
	 */
	public static View setNoData(Context context, GridView gridview) {
		View view = null;
		if (context != null) {
			LayoutParams par = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			par.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			view = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
			view.setLayoutParams(par);
			view.setVisibility(View.GONE);
			((ViewGroup) gridview.getParent()).addView(view);
			gridview.setEmptyView(view);
		}
		return view;
	}
	
	/**
	 * 设置没有数据
	 */
	public static View setNoData(Context context,ListView listView,OnClickListener listener) {
		View view = null;
		if (context != null) {
			LayoutParams par = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			par.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			view = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
			// Only the image inside empty_view takes the click listener, for example so that
			// tapping it can trigger a reload; taps elsewhere in the placeholder do nothing.
			ImageView image=(ImageView) view.findViewById(R.id.nothing_img);
			image.setOnClickListener(listener);
			view.setLayoutParams(par);
			view.setVisibility(View.GONE);  
			((ViewGroup) listView.getParent()).addView(view);
			listView.setEmptyView(view);
		}
		return view;
	}
	
	
	/**
	 * 设置没有数据
	 */
	public static View setNoData(Context context,GridView gridview,OnClickListener listener) {
		View view = null;
		if (context != null) {
			LayoutParams par = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			par.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			view = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
			// Assumes empty_view contains nothing_img as an ImageView; otherwise the cast or the
			// listener call fails.
			ImageView image=(ImageView) view.findViewById(R.id.nothing_img);
			image.setOnClickListener(listener);
			view.setLayoutParams(par);
			view.setVisibility(View.GONE);
			((ViewGroup) gridview.getParent()).addView(view);
			gridview.setEmptyView(view);
		}
		return view;
	}
	/**
	 * 设置缺省文字和图片
	 * @param noDataView
	 */
	public static void setNoDataTextAndResId(View noDataView,String hintInfo,int resourceId){
		// noDataView must come from empty_view, for example the view returned by a setNoData
		// overload, so that both nothing_img and tv_nodata_hint exist.
		ImageView image=(ImageView) noDataView.findViewById(R.id.nothing_img);
		image.setImageResource(resourceId);
		TextView tvNoDataHint=(TextView) noDataView.findViewById(R.id.tv_nodata_hint);
		tvNoDataHint.setText(hintInfo);
	}

}
