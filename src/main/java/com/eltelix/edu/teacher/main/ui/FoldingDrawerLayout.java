/*
 * Adds nothing to DrawerLayout. Its two constructors pass straight through, so it can be built in
 * code or inflated from XML.
 */
package com.eltelix.edu.teacher.main.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * Drawer layout of the open-class filter drawer.
 */
public class FoldingDrawerLayout extends DrawerLayout {

	public FoldingDrawerLayout(Context context) {
		super(context);
	}

	public FoldingDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
