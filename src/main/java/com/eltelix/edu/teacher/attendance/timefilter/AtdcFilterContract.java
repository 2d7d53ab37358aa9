/*
 * Defines the three roles of the attendance time-slot filter. The presenter asks the model for
 * time ranks and passes the results, errors and the chosen rank on to the view.
 */
package com.eltelix.edu.teacher.attendance.timefilter;

import java.util.List;

public class AtdcFilterContract {

    public interface Presenter<M, V> {
        void start();

        void setMV(M m, V v);

        void onModelSuccess(List<TimeRank> tineRanks);

        void onModelError(String msg);

        void onTimeRankClick(TimeRank timeRank);
    }

    public interface Model<P> {
        void getTimeRanks();

        void setPresenter(P p);
    }

    public interface View<P> {
        void setPresenter(P p);

        void showTimeRankUI(List<TimeRank> timeRanks);

        void showError(String errMsg);

        /**
         * Receives the rank the user confirmed, or an empty TimeRank after a reset.
         */
        void updateAttendance(TimeRank timeRank);

        void hideTimeRankUI();
    }

}
