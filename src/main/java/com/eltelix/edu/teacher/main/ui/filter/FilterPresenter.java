/*
 * Presenter that loads filter options from FilterRepository and hands them to the view. The
 * constructor registers itself with the view. getPhase answers synchronously, while subject,
 * version and volume lists come from observables run on the io scheduler and delivered on the main
 * thread to the matching show method. Errors are only logged, so on failure the view receives
 * nothing.
 */
package com.eltelix.edu.teacher.main.ui.filter;

import android.content.Context;
import android.util.Log;

import com.eltelix.edu.teacher.main.ui.filter.data.FilterBean;
import com.eltelix.edu.teacher.main.ui.filter.data.source.FilterRepository;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FilterPresenter implements FilterContract.Presenter {

    private String TAG = FilterPresenter.class.getSimpleName();

    FilterContract.View view;
    Context context;

    /**
     * setPresenter is called inside the constructor, so the view holds this presenter as soon as
     * it is built.
     */
    public FilterPresenter(FilterContract.View view,Context context) {
        this.view = view;
        this.context = context;
        this.view.setPresenter(this);
    }

    /**
     * Nothing is loaded on start; the view must call the get methods itself.
     */
    @Override
    public void start() {

    }

    @Override
    public void getPhase() {
        view.showPhase(FilterRepository.getAllPhase());
    }

    /**
     * Uses the context argument rather than the stored field.
     */
    @Override
    public void getSubject(String phase,Context context) {

        // Each call starts its own subscription; onNext passes every emitted list straight to
        // showSubject, and onCompleted does nothing.
        FilterRepository.getSubject(phase,context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FilterBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "getSubject failed", e);
                    }

                    @Override
                    public void onNext(List<FilterBean> beanList) {
                        view.showSubject(beanList);
                    }
                });

    }

    @Override
    public void getVersion() {
        FilterRepository.getAllVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FilterBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "getVersion failed", e);
                    }

                    @Override
                    public void onNext(List<FilterBean> beanList) {
                        view.showVersion(beanList);
                    }
                });
    }

    /**
     * The three codes are passed to the repository unchanged, and each result list goes to
     * showVolume.
     */
    @Override
    public void getVolume(String phaseCode, String subjectCode, String versionCode) {
        FilterRepository.getVolume(phaseCode,subjectCode,versionCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FilterBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "getVolume failed", e);
                    }

                    @Override
                    public void onNext(List<FilterBean> filterBeen) {
                        view.showVolume(filterBeen);
                    }
                });
    }


}
