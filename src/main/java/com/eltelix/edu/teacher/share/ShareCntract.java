/*
 * Pairs the view and presenter of the recent-contacts share screen: the presenter loads
 * conversations and the view displays them and opens the chat.
 */
package com.eltelix.edu.teacher.share;

import com.eltelix.edu.teacher.BasePresenter;
import com.eltelix.edu.teacher.BaseView;
import com.eltelix.edu.teacher.model.CzingMessageBean;

import java.util.List;

public interface ShareCntract {

    interface View extends BaseView<Presenter>{

        boolean isInactive();

        void showChatUi(CzingMessageBean msgb);

        void showRecentContacts(List<CzingMessageBean> dataList);

    }

    interface Presenter extends BasePresenter{

        /**
         * This should fetch the recent conversations and pass them to View.showRecentContacts.
         */
        void loadRecentContacts();

        void shareImgAsMsg(CzingMessageBean messageBean);

    }
}
