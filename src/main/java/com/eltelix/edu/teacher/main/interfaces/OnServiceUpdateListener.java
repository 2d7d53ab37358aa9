/*
 * Callback with a single argument-free onUpdate method for implementers to act on.
 */
package com.eltelix.edu.teacher.main.interfaces;

public interface OnServiceUpdateListener {

    void onUpdate();

}
