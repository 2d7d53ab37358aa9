/*
 * Loads recent conversations from CzingDBDAO and hands them to the view, and sends a tapped
 * conversation straight back to the view to open the chat. The constructor registers itself with
 * the view, which is what lets the view's onResume call start and reload the list.
 */
package com.eltelix.edu.teacher.share;

import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.model.CzingMessageBean;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsPresenter implements ShareCntract.Presenter {

    private ShareCntract.View mView;

    public RecentContactsPresenter(ShareCntract.View view){
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void loadRecentContacts() {
        List<CzingMessageBean> msgList = new ArrayList<CzingMessageBean>();
        // The rows are copied into a fresh list, so the view receives its own list rather than the
        // one the DAO returned.
        msgList.addAll(CzingDBDAO.queryRecent());
        mView.showRecentContacts(msgList);
    }

    @Override
    public void shareImgAsMsg(CzingMessageBean messageBean) {
        // No sharing work happens here; the view builds the intent and opens the chat.
        mView.showChatUi(messageBean);
    }

    @Override
    public void start() {
        loadRecentContacts();
    }
}
