/*
 * Pairs the filter popup's view with its presenter. The presenter loads the phase, subject,
 * version and volume lists, and the view shows each list as it arrives.
 */
package com.eltelix.edu.teacher.main.ui.filter;

import android.content.Context;
import android.support.annotation.IdRes;

import com.eltelix.edu.teacher.BasePresenter;
import com.eltelix.edu.teacher.BaseView;
import com.eltelix.edu.teacher.main.ui.filter.data.FilterBean;

import java.util.List;

/**
 * The filter popup (phase, subject, version, volume) and the presenter that loads its lists.
 */
public interface FilterContract {

    interface View extends BaseView<Presenter> {
        void showPhase(List<FilterBean> phases);

        void showSubject(List<FilterBean> subjects);

        void showVersion(List<FilterBean> versions);

        void showVolume(List<FilterBean> volumes);

        void setCategory(@IdRes int id);
    }

    interface Presenter extends BasePresenter {
        void getPhase();

        void getSubject(String phase, Context context);

        void getVersion();

        /**
         * Takes the codes of the three choices made before it.
         */
        void getVolume(String phaseCode, String subjectCode, String versionCode);
    }
}
