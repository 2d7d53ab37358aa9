/*
 * Builds the option lists for a filter of phase, subject, textbook version and volume, each as
 * FilterBean name and code pairs. Phases are a fixed list. Subjects are parsed with Gson from a
 * JSON file picked by the phase code. Versions and volumes are mapped from CzingDBDAO query
 * results. Apart from getAllPhase, each method returns an RxJava Observable that emits a single
 * list and then completes. getSubject reads its file on each subscription, while getAllVersion and
 * getVolume run their query as soon as the method is called.
 */
package com.eltelix.edu.teacher.main.ui.filter.data.source;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.main.ui.filter.data.FilterBean;
import com.eltelix.edu.teacher.main.ui.filter.data.Phase;
import com.eltelix.edu.teacher.main.ui.filter.data.PhaseBean;
import com.eltelix.edu.teacher.main.util.AppJsonFileReader;
import com.eltelix.edu.teacher.model.BookVersionBean;
import com.eltelix.edu.teacher.model.SyncBookBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class FilterRepository {
    /**
     * Paths passed to AppJsonFileReader.getJson, one per phase; each file must hold a JSON array
     * that Gson can map to FilterBean objects.
     */
    private static final String primaryUrl = "www_v2/js/primary_class_phase.json";  //小学
    private static final String juniorUrl = "www_v2/js/junior_class_phase.json";   //初中
    private static final String seniorUrl = "www_v2/js/senior_class_phase.json";  //高中

    /**
     * 取全部学段
     */
    public static List<FilterBean> getAllPhase() {
        // A new list is built on each call, so callers may change it freely; entries come in the
        // order ALL, PRIMARY, JUNIOR, SENIOR.
        List<FilterBean> list = new ArrayList<>();
        PhaseBean phaseBean = new PhaseBean("全部", Phase.ALL);
        PhaseBean phaseBean2 = new PhaseBean("小学", Phase.PRIMARY);
        PhaseBean phaseBean3 = new PhaseBean("初中", Phase.JUNIOR);
        PhaseBean phaseBean4 = new PhaseBean("高中", Phase.SENIOR);

        list.add(phaseBean);
        list.add(phaseBean2);
        list.add(phaseBean3);
        list.add(phaseBean4);

        return list;
    }

    /**
     * 根据学段取学科
     */
    public static Observable<List<FilterBean>> getSubject(String phase,Context mContext) {
        // No scheduler is set here, so the file is read on the subscribing thread unless the
        // caller adds subscribeOn.
        Observable<List<FilterBean>> observable =Observable.create(new Observable.OnSubscribe<List<FilterBean>>() {
            @Override
            public void call(Subscriber<? super List<FilterBean>> subscriber) {
                List<FilterBean> beanList =null;
                try {
                    String json = "";
                    switch (phase) {
                        // ALL falls through to PRIMARY, so the all-phases choice gets the primary
                        // subject list; a code matching no case skips the file read entirely.
                        case Phase.ALL:
                        case Phase.PRIMARY:
                            json = AppJsonFileReader.getJson(mContext,primaryUrl);
                            break;
                        case Phase.JUNIOR:
                            json = AppJsonFileReader.getJson(mContext,juniorUrl);
                            break;
                        case Phase.SENIOR:
                            json = AppJsonFileReader.getJson(mContext,seniorUrl);
                            break;
                    }
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the List<FilterBean> type at runtime,
                    // so Gson builds FilterBean elements rather than generic maps.
                    Type listType = new TypeToken<List<FilterBean>>() {
                    }.getType();
                    beanList = gson.fromJson(json, listType);
                }catch (JsonSyntaxException e){
                    // Only JsonSyntaxException is routed to onError, and the return keeps onNext
                    // from following the error; other exceptions leave call uncaught.
                    subscriber.onError(e);
                    e.printStackTrace();
                    return;
                }
                subscriber.onNext(beanList);
                subscriber.onCompleted();
            }
        });
        return observable;
    }


    /**
     * 取全部版本
     */
    public static Observable<List<FilterBean>> getAllVersion() {
        // Each version row becomes a FilterBean of book name and version id; toList gathers them
        // and emits one list after the last row.
        Observable observable=
                Observable.from(CzingDBDAO.loadAllBookVersions())
                        .flatMap(new Func1<BookVersionBean, Observable<FilterBean>>() {
                    @Override
                    public Observable<FilterBean> call(BookVersionBean bookVersionBean) {
                        FilterBean bean =new FilterBean(bookVersionBean.getBookName(),bookVersionBean.getBookVersionId());
                        return Observable.just(bean);
                    }
                }).toList();
        return observable;
    }

    /**
     * 根据条件动态取册别
     */
    public static Observable<List<FilterBean>> getVolume(String phaseCode,String subjectCode,String versionCode) {
        Observable observable=
                Observable.from(CzingDBDAO.querySyncBookByPhaseSubAndVersion(phaseCode,subjectCode,versionCode))
                        .flatMap(new Func1<SyncBookBean, Observable<FilterBean>>() {
                    @Override
                    public Observable<FilterBean> call(SyncBookBean bookVersionBean) {
                        String grade =bookVersionBean.getGrade();
                        String term =bookVersionBean.getTerm();
                        String bookName = bookVersionBean.getSyncBookName();
                        // The code joins grade and term with a comma, e.g. grade "7" and term "1"
                        // give "7,1", so consumers must split it on the comma.
                        FilterBean bean =new FilterBean(bookName,grade+","+term);
                        return Observable.just(bean);
                    }
                }).distinct(new Func1<FilterBean, String>() {
                    @Override
                    public String call(FilterBean filterBean) {
                        // distinct keys on the name, so when several books share a name only the
                        // first one's grade and term code survives.
                        return filterBean.getName();
                    }
                }).toList();

        return observable;
    }

}
