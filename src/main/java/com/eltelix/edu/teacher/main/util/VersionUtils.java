package com.eltelix.edu.teacher.main.util;

import android.os.Build;

/**
 * 可以根据版本功能进行保存
 * 
 */
public class VersionUtils {
	/**
	 * 是否是4.3版本
	 */
	public static final boolean IS_JBMR2 = Build.VERSION.SDK_INT == 18;
	/**
	 * 如果是4.0版本
	 */
	public static final boolean IS_ISC = Build.VERSION.SDK_INT == 14;
	/**
	 * 2.3版本
	 */
	public static final boolean IS_GINGERBREAD_MR1 = Build.VERSION.SDK_INT == 10;
}
