/*
 * Declares how the grade page and its presenter talk. The presenter loads grades for a school and
 * user, optionally forcing an update, and handles selection and results. The view shows the
 * grades, an empty page, a load error or a network error.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

import com.eltelix.edu.teacher.BasePresenter;
import com.eltelix.edu.teacher.BaseView;
import com.eltelix.edu.teacher.shortmsg.data.Addressee;

import java.util.List;

/**
 * 年级联系人契约类
 */
public class GradeAddrContract {
    interface View extends BaseView<GradeAddrContract.Presenter> {
        void showGrades(List<? extends Addressee> grades);

        void showNoGradeView();

        void refresh();

        void showLoadError();

        void showNetError();
    }

    interface Presenter extends BasePresenter {
        void setFirst(boolean isFirst);

        void loadGrades(String schoolId, String uid, boolean forceUpdate);

        void selectGrade(String id, boolean selected);

        void selectAll();

        void result(int requestCode, int resuleCode);
    }
}
