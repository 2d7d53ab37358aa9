/*
 * Declares the recipient picker's roles: the view opens the send screen and refreshes, and the
 * presenter selects all and clears cached selections.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

import com.eltelix.edu.teacher.BasePresenter;
import com.eltelix.edu.teacher.BaseView;

/**
 * 联系人选择契约类
 */
public class AddressrrContract {
    interface View extends BaseView<Presenter> {
        void showSendMsgUI();

        void refresh();
    }

    interface Presenter extends BasePresenter {
        void selectAll();

        void clearCache();
    }
}
