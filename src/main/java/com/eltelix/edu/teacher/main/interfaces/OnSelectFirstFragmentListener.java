/*
 * Callback passing one boolean that tells whether the reside menu may scroll.
 */
package com.eltelix.edu.teacher.main.interfaces;

public interface OnSelectFirstFragmentListener {

    void setResideMenuCanScroll(boolean flag);

}
