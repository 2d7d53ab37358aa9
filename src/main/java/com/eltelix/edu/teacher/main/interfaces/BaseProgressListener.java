/*
 * Callback contract that receives a progress value as a double.
 */
package com.eltelix.edu.teacher.main.interfaces;

public interface BaseProgressListener {

    public void onProgress(double progress);

}
