/*
 * Login result callbacks: onSuccess receives the user, onFail a message.
 */
package com.eltelix.edu.teacher.task;

import com.eltelix.edu.teacher.model.UserBean;

public interface OnLoginListener {
    void onSuccess(UserBean userBean);

    void onFail(String msg);
}
