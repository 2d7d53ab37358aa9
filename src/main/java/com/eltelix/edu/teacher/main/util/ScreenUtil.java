package com.eltelix.edu.teacher.main.util;

import android.content.Context;

/**
 * Unit conversion for the screen.
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
