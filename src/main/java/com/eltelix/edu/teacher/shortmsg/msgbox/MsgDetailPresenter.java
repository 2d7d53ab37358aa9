/*
 * Fetches the details of one short message through ShortMsgRepository and tells the view which of
 * four states to show: the messages, an empty view, a network error or a general load error. The
 * constructor hands this presenter to the view, which later calls loadMsgs with a message id.
 */
package com.eltelix.edu.teacher.shortmsg.msgbox;

import com.eltelix.edu.teacher.shortmsg.data.ShortMsg;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsgList;
import com.eltelix.edu.teacher.shortmsg.data.source.ShortMsgRepository;

import java.net.UnknownHostException;
import java.util.List;

import rx.Subscriber;

public class MsgDetailPresenter implements MsgDetailContract.Presenter {
    public static final String TAG = MsgDetailPresenter.class.getSimpleName();
    private MsgDetailContract.View mView;
    private ShortMsgRepository shortMsgRepository;
    /**
     * setPresenter runs before the repository field is assigned, so the view must not call
     * loadMsgs from inside setPresenter, or it would meet a null repository.
     */
    public MsgDetailPresenter(MsgDetailContract.View mView, ShortMsgRepository shortMsgRepository) {
        this.mView = mView;
        mView.setPresenter(this);
        this.shortMsgRepository = shortMsgRepository;
    }

    @Override
    public void start() {
    }

    @Override
    public void loadMsgs(String msgId) {
        shortMsgRepository.loadMsgDetails(msgId).subscribe(new Subscriber<ShortMsgList>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                // An UnknownHostException, raised when a host name cannot be resolved, is shown as
                // a network error; every other failure gets the generic load error.
                if (throwable instanceof UnknownHostException) {
                    mView.showNetError();
                } else {
                    mView.showLoadError();
                }
            }

            @Override
            public void onNext(ShortMsgList shortMsgList) {
                // A response whose code is not 200 shows the generic load error.
                if (shortMsgList.getCode() == 200) { // 执行成功
                    List<ShortMsg> shortMsgs = shortMsgList.getData();
                    // A 200 reply with an empty data list shows the no-messages view instead of an
                    // empty list.
                    if (shortMsgs.size() > 0) {
                        mView.showMsgs(shortMsgList);
                    } else {
                        mView.showNoMsgsView();
                    }
                } else {
                    mView.showLoadError();
                }
            }
        });
    }

    @Override
    public void result(int requestCode, int resultCode) {

    }


}
