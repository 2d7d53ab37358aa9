package com.eltelix.edu.teacher.main.ui;

import android.app.Activity;
import android.support.v7.app.ActionBarDrawerToggle;

/**
 * Action bar toggle of the open-class filter drawer.
 */
public class BlurFoldingActionBarToggle extends ActionBarDrawerToggle {

	public BlurFoldingActionBarToggle(Activity activity, FoldingDrawerLayout drawerLayout, int openRes, int closeRes) {
		super(activity, drawerLayout, openRes, closeRes);
	}
}
