/*
 * Shows the teacher contact picker: a horizontal strip of addressee groups above a vertical list
 * of the chosen group's members, driven by a PersonAddrContract presenter. Group taps, member
 * check changes and the more-button go to the presenter. The presenter answers through
 * showDisplayGroups, showGroupMembers and the loading-state methods, which switch the
 * LoadingLayout. EventBus events addressed to this fragment's tag start a fresh load or a refresh.
 * The view must exist before any callback arrives, because the callbacks write to views and to the
 * presenter that initView sets up.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.shortmsg.ShortMsgInjection;
import com.eltelix.edu.teacher.shortmsg.data.Addressee;
import com.eltelix.edu.teacher.shortmsg.data.AddresseeGroup;
import com.weavey.loading.lib.LoadingLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 联系人Fragment
 *
 */

public class TeacherAddrFragment extends Fragment implements PersonAddrContract.View,
        AddresseeGroupAdapter.onItemClickListener, AddresseeAdapter.onMemberItemClickListener {

    /**
     * Serves as the log tag and as the receiver name a ShortMsgEvent must carry for this fragment
     * to react to it.
     */
    private static String TAG = TeacherAddrFragment.class.getSimpleName();

    private PersonAddrContract.Presenter mPresenter;

    private RecyclerView mGroupRecycler;

    private RecyclerView mMemberRecycler;

    private TextView tvMore;

    private AddresseeGroupAdapter groupAdapter;

    private AddresseeAdapter addresseeAdapter;

    private MoreAddseeGroupPopu moreAddseeGroupPopu;

    private Context mContext;

    private RelativeLayout addresseeGroup;

    private LoadingLayout loading;

    /**
     * uid and schoolId are read from the application in initView, read again on reload if still
     * null, and passed to every group load.
     */
    private String uid;
    private String schoolId;
    private EleduApplication app;
    private View rootView;

    /**
     * EventBus delivers this on the main thread because of the method's name, and events for other
     * receivers are ignored. Type 2 sets the presenter's first flag and reloads groups from the
     * remote source, type 1 calls refresh, and any other type does nothing.
     */
    public void onEventMainThread(ShortMsgEvent event) {
        if (event.getReciever().equals(TAG)) {
            if (event.getEventType() == 2) {
                mPresenter.setFirst(true);
                mPresenter.loadPersonalAddrGroups(schoolId, uid, false);
            } else if (event.getEventType() == 1) {
                mPresenter.refresh();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personal_addressee, container, false);
        mContext = getContext();
        initView(rootView);

        // Registering is tied to the view and paired with the unregister in onDestroyView, so a
        // recreated view does not register twice.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initView(View view) {
        initLoadingLayout(view);
        TextView tvGroupKey = (TextView) view.findViewById(R.id.tv_group_key);
        tvGroupKey.setText("教师");
        mGroupRecycler = (RecyclerView) view.findViewById(R.id.recycler_group);
        mGroupRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,
                false));
        mMemberRecycler = (RecyclerView) view.findViewById(R.id.recycler_member);
        mMemberRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        tvMore = (TextView) view.findViewById(R.id.tv_more);
        app = EleduApplication.getInstance();
        schoolId = app.getCurrentSelectSchoolId();
        uid = app.getUserBean().getId();
        // The presenter is built here, after uid and schoolId are read, so it replaces any
        // presenter passed in earlier through setPresenter.
        mPresenter = new PersonAddrPresenter(this, ShortMsgInjection
                .provideShortMsgRepository(getContext()));
        mPresenter.setType(1);

        addresseeGroup = (RelativeLayout) view.findViewById(R.id.rl_addressee_group);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadMoreAddrGroups();
            }
        });

    }

    private void initLoadingLayout(View view) {
        loading = (LoadingLayout) view.findViewById(R.id.loadingLayout);
        loading.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // Ids are read again only when missing, and groups are then fetched with fromCache
                // false, not from the cache.
                if (uid == null) {
                    uid = app.getUserBean().getId();
                }
                if (schoolId == null) {
                    schoolId = app.getCurrentSelectSchoolId();
                }
                mPresenter.loadPersonalAddrGroups(schoolId, uid, false);
            }
        });

    }

    @Override
    public void showDisplayGroups(List<? extends AddresseeGroup> persenalAddrGroups, boolean isFirst) {
        // The adapter is reused across calls, and only its listener and data are replaced.
        if (groupAdapter == null) {
            groupAdapter = new AddresseeGroupAdapter(mContext);
        }
        groupAdapter.setListener(this);
        groupAdapter.setPersenalAddrGroups(persenalAddrGroups);
        // Binds the views if they are not set yet, which also rebuilds the presenter and reads the
        // ids again.
        if (mGroupRecycler == null) {
            initView(rootView);
        }
        mGroupRecycler.setAdapter(groupAdapter);

        Log.d(TAG, "isFirst: " + isFirst);
        // On a first load the first group is marked current and opened as if tapped, so the list
        // must hold at least one group. The presenter's flag is cleared before onItemClick, which
        // itself reloads the groups.
        if (isFirst) {
            AddresseeGroup addresseeGroup = persenalAddrGroups.get(0);
            addresseeGroup.setCurrent(true);
            mPresenter.setFirst(false);
            onItemClick(addresseeGroup.getId());
        }

        groupAdapter.notifyDataSetChanged();

    }

    @Override
    public void showMoreButton() {
        tvMore.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMoreButton() {
        tvMore.setVisibility(View.GONE);
    }

    @Override
    public void showMoreGroups(List<? extends AddresseeGroup> addresseeGroups) {
        if (moreAddseeGroupPopu == null) {
            moreAddseeGroupPopu = new MoreAddseeGroupPopu(mContext);
        }
        moreAddseeGroupPopu.setPersenalAddrGroups(addresseeGroups);
        moreAddseeGroupPopu.setListener(this);
        // The popup drops down below the group row and reports picks to onItemClick, which
        // dismisses it.
        moreAddseeGroupPopu.showAsDropDown(addresseeGroup);


    }

    @Override
    public void hideMoreGroups() {

    }

    @Override
    public void showGroupMembers(List<? extends Addressee> addresseeList) {
        // Receiving members ends the loading state before the list is bound.
        loading.setStatus(LoadingLayout.Success);
        if (addresseeAdapter == null) {
            addresseeAdapter = new AddresseeAdapter(mContext);
        }
        addresseeAdapter.setPersonalAddresseeList(addresseeList);
        mMemberRecycler.setAdapter(addresseeAdapter);
        addresseeAdapter.notifyDataSetChanged();

    }

    @Override
    public void showLoading() {
        loading.setStatus(LoadingLayout.Loading);
    }

    @Override
    public void showNoMemberView() {
        // Without a user id the empty result is shown as Error; with a user id it is shown as an
        // empty group.
        if (uid == null) {
            loading.setStatus(LoadingLayout.Error);
        } else {
            loading.setStatus(LoadingLayout.Empty);
        }

    }

    @Override
    public void showLoadError() {
        loading.setStatus(LoadingLayout.Error);
    }

    @Override
    public void showNetError() {
        loading.setStatus(LoadingLayout.No_Network);
    }

    @Override
    public void setPresenter(PersonAddrContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onItemClick(String id) {
        mPresenter.loadMembers(id);
        mPresenter.loadPersonalAddrGroups(schoolId, uid, true);
        FragmentActivity activity = getActivity();
        if (activity instanceof AddresseeActivity) {
            ((AddresseeActivity) activity).clearCheckBox();
        }
        if (moreAddseeGroupPopu != null) {
            moreAddseeGroupPopu.dismiss();
        }

    }

    @Override
    public void onMemberClick(String groupId,String id, boolean isSelected) {
        mPresenter.selectMember(groupId,id, isSelected);

    }

}
