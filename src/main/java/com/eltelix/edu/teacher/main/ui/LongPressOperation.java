/*
 * Pair of hooks a LongPressButton calls when a long press starts and when it ends.
 */
package com.eltelix.edu.teacher.main.ui;

public interface LongPressOperation {
	public void doStartLongPress();
	public void doEndLongPress();
}
