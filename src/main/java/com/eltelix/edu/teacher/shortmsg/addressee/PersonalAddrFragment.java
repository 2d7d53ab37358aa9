/*
 * Fragment that shows personal addressee groups in a horizontal row and the chosen group's members
 * in a vertical list, acting as the view for PersonAddrPresenter. initView builds the adapters,
 * creates the presenter with type 0 and starts a network load of groups, and the presenter then
 * calls back into the show methods. When display groups first arrive, the first group is marked
 * current and opened through onItemClick, which loads its members and refreshes the group row from
 * cache. EventBus events addressed to TAG either reload groups from the network or reload the
 * current members. Overflow groups open in a MoreAddseeGroupPopu anchored below the group area.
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
 * 个人组织的Fragment
 */
public class PersonalAddrFragment extends Fragment implements PersonAddrContract.View, AddresseeGroupAdapter.onItemClickListener, AddresseeAdapter.onMemberItemClickListener {
    /**
     * Also serves as the receiver name that onEventMainThread matches incoming events against.
     */
    private static String TAG = PersonalAddrFragment.class.getSimpleName();

    private RecyclerView mGroupRecycler;
    private RecyclerView mMemberRecycler;
    private AddresseeGroupAdapter groupAdapter;
    private AddresseeAdapter addresseeAdapter;
    private PersonAddrContract.Presenter mPresenter;
    private Context mContext;
    private View rootView;
    private TextView tvMore;
    private EleduApplication app;
    private MoreAddseeGroupPopu moreAddseeGroupPopu;
    private String uid;
    private String schoolId;
    private RelativeLayout addresseeGroup;
    private LoadingLayout loading;


    /**
     * EventBus calls this on the main thread for each ShortMsgEvent, and only events whose
     * receiver equals TAG are handled. Type 2 (CHANGE_TYPE) resets isFirst and reloads groups from
     * the network, so the first group is auto-selected again. Type 1 (SELECT_ALL) reloads the
     * current group's members.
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
        // Registered after initView so the presenter exists when an event arrives, and
        // unregistered in onDestroyView to match.
        EventBus.getDefault().register(this);
        return rootView ;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }

    private void initView(View view) {

        initLoadingLayout(view);

        mGroupRecycler = (RecyclerView) view.findViewById(R.id.recycler_group);
        // The null checks keep the adapters created the first time, so they survive view
        // recreation.
        if (groupAdapter == null) {
            groupAdapter = new AddresseeGroupAdapter(mContext);
        }
        mGroupRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        groupAdapter.setListener(this);
        mGroupRecycler.setAdapter(groupAdapter);


        // 成员列表
        if (addresseeAdapter == null) {
            addresseeAdapter = new AddresseeAdapter(mContext);
        }
        mMemberRecycler = (RecyclerView) view.findViewById(R.id.recycler_member);
        mMemberRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mMemberRecycler.setAdapter(addresseeAdapter);

        tvMore = (TextView) view.findViewById(R.id.tv_more);
        app = EleduApplication.getInstance();

        schoolId = app.getCurrentSelectSchoolId();
        uid = app.getUserBean().getId();


        // The presenter's constructor calls setPresenter, which also assigns mPresenter. The type
        // must be set before loading because it decides what the repository loads and how many
        // groups show inline.
        mPresenter = new PersonAddrPresenter(this, ShortMsgInjection.provideShortMsgRepository(getContext()));
        mPresenter.setType(0);
        mPresenter.loadPersonalAddrGroups(schoolId,uid ,false);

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
                // uid and schoolId are re-read from the application only when they are still null.
                if (uid == null) {
                    uid =  app.getUserBean().getId();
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
        groupAdapter.setPersenalAddrGroups(persenalAddrGroups);

        // Runs view setup if the views aren't bound yet; that also creates a new presenter and
        // starts another group load.
        if (mGroupRecycler == null) {
            initView(rootView);
        }
        Log.d(TAG, "isFirst: " + isFirst);

        // The presenter only calls this with a non-empty list, so index 0 exists. isFirst is
        // cleared before onItemClick, so the cached group reload that onItemClick triggers does
        // not auto-select again.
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
        // The popup is created once and reused each time it opens.
        if (moreAddseeGroupPopu == null) {
            moreAddseeGroupPopu = new MoreAddseeGroupPopu(mContext);
        }
        moreAddseeGroupPopu.setPersenalAddrGroups(addresseeGroups);
        moreAddseeGroupPopu.setListener(this);
        moreAddseeGroupPopu.showAsDropDown(addresseeGroup);

    }

    @Override
    public void hideMoreGroups() {

    }

    @Override
    public void showGroupMembers(List<? extends Addressee> addresseeList) {
        // Status 0 is set when member content arrives, replacing the loading (4), empty (1), error
        // (2) or network error (3) status set by the other methods.
        loading.setStatus(0);
        addresseeAdapter.setPersonalAddresseeList(addresseeList);
        addresseeAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        loading.setStatus(4);
    }

    @Override
    public void showNoMemberView() {

        // With no uid, the empty case shows the load-error status (2) instead of the empty status
        // (1).
        if (uid == null) {
            loading.setStatus(2);
        } else {
            loading.setStatus(1);
        }
    }

    @Override
    public void showLoadError() {
        loading.setStatus(2);
    }

    @Override
    public void showNetError() {
        loading.setStatus(3);
    }


    @Override
    public void setPresenter(PersonAddrContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onItemClick(String id) {
        // Members load first, then groups reload from cache so each group's selected flag is
        // recomputed. The activity's check box is then cleared, and the popup is closed in case
        // the click came from it.
        mPresenter.loadMembers(id);
        mPresenter.loadPersonalAddrGroups(schoolId, uid,true);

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
        // Passed on unchanged; the repository keeps selections per group and member id.
        mPresenter.selectMember(groupId,id, isSelected);

    }



}
