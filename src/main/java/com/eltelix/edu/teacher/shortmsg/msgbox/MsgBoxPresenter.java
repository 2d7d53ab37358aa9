/*
 * Loads one page of messages from the repository and turns the outcome into a view callback. The
 * offset argument picks between first-page and later-page callbacks: page 1 replaces or empties
 * the list, and later pages append or report that there is no more. A failed host lookup, any
 * other exception and a non-200 response code each map to an error callback.
 */
package com.eltelix.edu.teacher.shortmsg.msgbox;

import com.eltelix.edu.teacher.shortmsg.data.ShortMsg;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsgList;
import com.eltelix.edu.teacher.shortmsg.data.source.ShortMsgRepository;

import java.net.UnknownHostException;
import java.util.List;

import rx.Subscriber;

public class MsgBoxPresenter implements MsgBoxContract.Presenter {
    public static final String TAG=MsgBoxPresenter.class.getSimpleName();
    private MsgBoxContract.View mView;
    private boolean isDirty;
    private boolean offset;
    private ShortMsgRepository shortMsgRepository;
    public MsgBoxPresenter(MsgBoxContract.View view, ShortMsgRepository shortMsgRepository) {
        mView = view;
        // The view gets its presenter here, so creating the presenter is all the activity needs to
        // do to wire them together.
        mView.setPresenter(this);
        this.shortMsgRepository = shortMsgRepository;
    }
    @Override
    public void start() {
    }
    @Override
    public void result(int requestCode, int resultCode) {
    }
    @Override
    public void loadMsgs(String createUser,final int offset, int limit) {
        // No scheduler is set here, so the repository's Observable decides which thread these
        // callbacks run on.
        shortMsgRepository.loadMsgs(createUser,offset, limit).subscribe(new Subscriber<ShortMsgList>() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed host lookup counts as a network error on any page. Other errors are
                // load errors on any page.
                if(e instanceof UnknownHostException){
                    mView.showNetError();
                }else{
                    mView.showLoadError();
                }
            }
            @Override
            public void onNext(ShortMsgList shortMsgList) {
                // A response code other than 200 is shown as a load error on any page.
                if(shortMsgList.getCode()==200){
                    List<ShortMsg> data=shortMsgList.getData();
                    // Example: page 1 with 20 items calls showMsgs, and page 3 with none calls
                    // showNoMoreMsgsView.
                    if(data.size()>0){
                        if(offset==1) {
                            mView.showMsgs(shortMsgList);
                        } else{
                            mView.showLoadMoreMsgs(shortMsgList);
                        }
                    }else{
                        if(offset==1){//第一页
                            mView.showNoMsgsView();
                        }else{//之后就没有更多了
                            mView.showNoMoreMsgsView();
                        }
                    }
                }else{
                    mView.showLoadError();
                }
            }
        });
    }
}
