/*
 * Presenter for the grade addressee view. It loads grades through the repository's observable,
 * caches a successful network result, and then reloads from that cache to display it. A network
 * failure and any other failure show different error views, and a non-200 code in the response
 * body shows the generic load error. Grade selection goes straight to the repository, and
 * select-all only asks the view to redraw.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

import com.eltelix.edu.teacher.shortmsg.data.Addressee;
import com.eltelix.edu.teacher.shortmsg.data.GradeAddrList;
import com.eltelix.edu.teacher.shortmsg.data.source.ShortMsgRepository;

import java.net.UnknownHostException;
import java.util.List;

import rx.Subscriber;

public class GradeAddrPersenter implements GradeAddrContract.Presenter {

    private static final String TAG = GradeAddrPersenter.class.getSimpleName();

    GradeAddrContract.View mView;

    private boolean isFirst = true;

    private ShortMsgRepository shortMsgRepository;

    /**
     * Registering with the view here means the view's presenter reference is set as soon as the
     * constructor returns.
     */
    public GradeAddrPersenter(GradeAddrContract.View view, ShortMsgRepository shortMsgRepository) {
        mView = view;
        this.shortMsgRepository = shortMsgRepository;
        mView.setPresenter(this);
    }


    @Override
    public void result(int requestCode, int resultCode) {

    }

    @Override
    public void start() {

    }

    @Override
    public void loadGrades(final String schoolId, final String uid, final boolean isFromCache) {
        // No scheduler is set here, so the thread that runs these callbacks depends on how the
        // repository builds the observable.
        shortMsgRepository.loadGrades(schoolId, uid, isFromCache).subscribe(new Subscriber<GradeAddrList>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof UnknownHostException) {
                    mView.showNetError();
                } else {
                    mView.showLoadError();
                }
            }

            @Override
            public void onNext(final GradeAddrList gradeAddrList) {

                // A code other than 200 counts as a failure even when the request itself
                // succeeded.
                if (gradeAddrList.getCode() == 200) {
                    final List<? extends Addressee> gradeList = gradeAddrList.getData();
                    if (gradeList.size() > 0) {
                        // A fresh network result is written into the repository and then read back
                        // with isFromCache true. The view is therefore only fed from the cached
                        // copy, and the second call takes the else branch.
                        if (!isFromCache) {
                            shortMsgRepository.putGrades(gradeList);
                            loadGrades(schoolId, uid, true);

                        } else {

                            mView.showGrades(gradeList);
                        }


                    } else {
                        // A 200 response with an empty list shows the empty-state view instead of
                        // an error.
                        mView.showNoGradeView();

                    }


                } else {
                    mView.showLoadError();
                }
            }


        });


    }

    @Override
    public void selectAll() {
        mView.refresh();
    }

    @Override
    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    @Override
    public void selectGrade(String id, boolean isSelected) {
        shortMsgRepository.selectGrade(id, isSelected);

    }


}
