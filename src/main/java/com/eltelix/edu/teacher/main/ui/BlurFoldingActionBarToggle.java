package com.eltelix.edu.teacher.main.ui;

import android.app.Activity;
import android.support.v7.app.ActionBarDrawerToggle;

/**
 * The action-bar toggle of a FoldingDrawerLayout (a plain ActionBarDrawerToggle).
 */
public class BlurFoldingActionBarToggle extends ActionBarDrawerToggle {

    public BlurFoldingActionBarToggle(Activity activity, FoldingDrawerLayout drawerLayout,
                                      int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
