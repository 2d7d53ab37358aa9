/*
 * Declares the presenter and view sides of the message-detail screen. The presenter loads a
 * message's details by id, and the view receives the list, empty or no-more states, or a load or
 * network error.
 */
package com.eltelix.edu.teacher.shortmsg.msgbox;

import com.eltelix.edu.teacher.BasePresenter;
import com.eltelix.edu.teacher.BaseView;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsgList;

public class MsgDetailContract {
    interface Presenter extends BasePresenter{
        void loadMsgs(String id);
        void result(int requestCode, int resultCode);
    }
    interface View extends BaseView<Presenter>{
        void showMsgs(ShortMsgList shortMsgList);
        void showLoadMoreMsgs(ShortMsgList shortMsgList);//显示更多消息
        void showNoMoreMsgsView(); //没有更多消息
        void showNoMsgsView(); //没有消息
        void showLoadError();
        void showNetError();
    }
}
