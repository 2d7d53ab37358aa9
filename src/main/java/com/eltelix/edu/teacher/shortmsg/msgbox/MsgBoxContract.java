/*
 * Declares the two sides of the message-box screen: a presenter that loads one page of messages
 * for a creator, and the view callbacks it picks from to show a full list, an appended page, empty
 * states, or load and network errors.
 */
package com.eltelix.edu.teacher.shortmsg.msgbox;

import com.eltelix.edu.teacher.BasePresenter;
import com.eltelix.edu.teacher.BaseView;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsgList;

public class MsgBoxContract {
    interface Presenter extends BasePresenter{
        void loadMsgs(String createUser,int offset, int limit);
        void result(int requestCode, int resultCode);
    }
    interface View extends BaseView<Presenter>{
        void showMsgs(ShortMsgList shortMsgList);
        void showLoadMoreMsgs(ShortMsgList shortMsgList);//显示更多消息
        void showNoMoreMsgsView(); //没有更多消息
        void showNoMsgsView(); //没有消息
        void showLoadError();
        void showMsgDetailUi();
        void showNetError();
    }
}
