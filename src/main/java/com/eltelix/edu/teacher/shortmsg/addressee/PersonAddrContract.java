/*
 * Contract pairing the personal addressee view with its presenter. The presenter loads group and
 * member lists and decides how many groups show inline. The view renders those lists and the
 * loading, error, empty and more-groups states.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

import com.eltelix.edu.teacher.BasePresenter;
import com.eltelix.edu.teacher.BaseView;
import com.eltelix.edu.teacher.shortmsg.data.Addressee;
import com.eltelix.edu.teacher.shortmsg.data.AddresseeGroup;

import java.util.List;

public class PersonAddrContract {
    interface View extends BaseView<Presenter> {

        void showDisplayGroups(List<? extends AddresseeGroup> persenalAddrGroups, boolean isFirst);

        void showMoreButton();

        void hideMoreButton();

        void showMoreGroups(List<? extends AddresseeGroup> addresseeGroupList);

        void hideMoreGroups();

        void showGroupMembers(List<? extends Addressee> addresseeList);

        void showLoading();

        void showLoadError();

        void showNetError();

        void showNoMemberView();

    }

    interface Presenter extends BasePresenter {
        void loadPersonalAddrGroups(String schoolId, String uid, boolean isFromCache);

        /**
         * Number of groups shown in the inline row; any groups beyond it go to the more list.
         */
        int maxGroupSize();

        void loadMoreAddrGroups();

        void loadMembers(String classId);

        /**
         * Both ids are passed because selections are kept per group and then per member.
         */
        void selectMember(String groupId,String id, boolean isSelected);

        void setFirst(boolean isFirst);


        void setType(int type);

        void refresh();

        void result(int requestCode, int responseCode);
    }
}
