/*
 * Re-sends every message the database reports as failed. Each one is re-stamped with the current
 * user as sender and handed to CzingChatManager.sendChatMessage in query order. File attachments
 * first inherit the message's stored sender, and file messages are rewound to their initial
 * status.
 */
package com.eltelix.edu.teacher.im.task;

import android.util.Log;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.im.manager.CzingChatManager;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.FileBean;

import java.util.List;

public class ResendMessageRunnable implements Runnable {
    private String TAG = "ResendMessageRunnable";

    public ResendMessageRunnable() {
    }

    @Override
    public void run() {
        List<CzingMessageBean> czingMessageBeans = CzingDBDAO.queryHistoryMsgSendFail();

        Log.i(TAG, "" + czingMessageBeans.size());
        for (CzingMessageBean czingMessageBean : czingMessageBeans) {
            FileBean fileBean = czingMessageBean.getFileBean();
            int extType = czingMessageBean.getExtType();

            if (fileBean != null) {
                // This copy is made before setFrom and setFromNick below overwrite the message, so
                // the attachment keeps the sender stored with the failed message.
                fileBean.setFromId(czingMessageBean.getFrom());
                fileBean.setFromNick(czingMessageBean.getFromNick());

                // file messages are reset to waiting-to-send with no progress
                if (3 == extType) {
                    fileBean.setFileStatus(1);
                    fileBean.setFileProgress(0);
                }
            }

            // Before sending, the sender is set to the current user's own JID and user name; the
            // recipient stays the one stored with the message.
            czingMessageBean.setFrom(EleduApplication.getInstance().getUserBean().getAccount() + "@" + ImCommonConstants.XMPP_DOMAIN);
            czingMessageBean.setFromNick(EleduApplication.getInstance().getUserBean().getUserName());
            // The resource is set to the fixed string "我" on every resent message.
            czingMessageBean.setResouce("我");
            CzingChatManager.getInstance().sendChatMessage(czingMessageBean);


        }


    }
}
