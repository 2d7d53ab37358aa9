/*
 * Compound row view that inflates mine_item_view into itself and keeps references to its image and
 * text children. Every constructor inflates the layout, but only the two-argument one, which
 * Android uses when inflating from XML, applies the custom mytitle and resourceid attributes.
 */
package com.eltelix.edu.teacher.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;

public class MineItemView extends RelativeLayout {

	private ImageView mImageView;
	private TextView mTextView;

	private void iniView(Context context) {
		View.inflate(context, R.layout.mine_item_view, this);

		mImageView = (ImageView) findViewById(R.id.mine_iv_circle);
		mTextView = (TextView) findViewById(R.id.mine_text);
	}
	
	public MineItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniView(context);
	}
	
	public MineItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView(context);
		
		// Both lookups return -1 when the attribute is absent; the title is then skipped, but the
		// image resource is set either way.
		int title = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res-auto", "mytitle", -1);
		int src = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res-auto", "resourceid", -1);
		
		if (title != -1) {
			mTextView.setText(title);
		}
		mImageView.setImageResource(src);
	}

	public MineItemView(Context context) {
		super(context);
		iniView(context);
	}

}
