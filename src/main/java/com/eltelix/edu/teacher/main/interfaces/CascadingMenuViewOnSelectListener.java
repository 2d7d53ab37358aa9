/*
 * Callback receiving the three selected AreaBean levels together in one getValue call.
 */
package com.eltelix.edu.teacher.main.interfaces;

import com.eltelix.edu.teacher.model.AreaBean;

/**
 * 级联菜单监听器,类似于省份_市_县/区三级结构
 *
 */
public interface CascadingMenuViewOnSelectListener {

	public void getValue(AreaBean province, AreaBean city, AreaBean area);
	
}
