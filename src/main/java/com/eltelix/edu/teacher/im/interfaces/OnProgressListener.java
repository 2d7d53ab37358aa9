package com.eltelix.edu.teacher.im.interfaces;

import com.eltelix.edu.teacher.model.CzingMessageBean;

/**
 * Told the percent of a chat file transfer.
 */
public interface OnProgressListener {
    void onUpdate(int progress, CzingMessageBean bean);
}
