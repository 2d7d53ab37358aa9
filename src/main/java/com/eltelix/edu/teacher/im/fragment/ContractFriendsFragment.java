/*
 * Shows the contacts screen: a friend list grouped by pinyin initial with a letter index, and an
 * expandable list of group chats sorted into classes and interest groups. Data comes from the
 * local database through initData, and freshUI rebuilds both lists from it. The two lists go to
 * the adapter by reference, so they must be refilled in place, never replaced. Fresh data arrives
 * as a CONTRACT_FRIENDS_GET event after a pull-to-refresh posts UPDATECONTRACT, after a friend is
 * renamed or relabelled, or after a friend is removed by an async MemberBean event. A Timer feeds
 * a Handler to animate the loading circle, and the search box slides the whole root view up before
 * opening the search screen.
 */
package com.eltelix.edu.teacher.im.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.expandablea.ssortview.AssortView;
import com.expandablea.ssortview.PinyinAdapter;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.im.AttentionActivity;
import com.eltelix.edu.teacher.im.FansActivity;
import com.eltelix.edu.teacher.im.FriendLabelActivity;
import com.eltelix.edu.teacher.im.SearchLocalFriendActivity;
import com.eltelix.edu.teacher.im.VisitorActivity;
import com.eltelix.edu.teacher.im.adapter.ContractQunAdapter;
import com.eltelix.edu.teacher.im.manager.CzingContactsManager;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.task.RosterRunnable;
import com.eltelix.edu.teacher.im.task.UpdateRosterRunnable;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.MainActivity;
import com.eltelix.edu.teacher.main.ui.SlidingUpPanelLayout;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.main.util.ViewUtil;
import com.eltelix.edu.teacher.model.GroupsBean;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Registers itself on the default EventBus for its whole life and is also the refresh delegate and
 * the click listener for the four entry rows and the search box.
 */
public class ContractFriendsFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    private static final String TAG = ContractFriendsFragment.class.getSimpleName();
    /**
     * Friends keyed by section from the database; being a TreeMap, its entries are walked in key
     * order when names is rebuilt.
     */
    private Map<String, List<MemberBean>> contractMap = new TreeMap<>();
    /**
     * Holds the two group lists under fixed category keys and is given to ContractQunAdapter, so
     * changes to mClasses and mGroupBeans show up there after notifyDataSetChanged.
     */
    private Map<String, List<GroupsBean>> map;
    private EventBus eventBus;
    private List<GroupsBean> mGroupBeans;
    private List<GroupsBean> mClasses;
    private PinyinAdapter adapter;
    private ExpandableListView eListView;
    private AssortView assortView;
    /**
     * Static, so every instance of this fragment shares one letter popup; null means no popup is
     * on screen.
     */
    public static PopupWindow popupWindow;
    /**
     * Flat set of friends handed to PinyinAdapter, rebuilt from contractMap on each freshUI; equal
     * MemberBean objects collapse to one entry.
     */
    private Set<MemberBean> names = new HashSet<>();
    private BGARefreshLayout mRefreshLayout;
    private LinearLayout mLoading;
    private ProgressDialog progressDialog;

    private SlidingUpPanelLayout mLayout;
    private CircleProgress mCircleProgress;
    private TimerTask timerTask;
    private Timer timer;
    private int progress;

    private RelativeLayout groupAll;
    private RelativeLayout groupAll2;
    private RelativeLayout groupAll3;
    private RelativeLayout groupAll4;

    private ExpandableListView mGroupsElv;
    private ContractQunAdapter mContractQunAdapter;

    private ImageView mArrowsIv;

    private View searchBox;
    /**
     * Upward shift in pixels used by the search animation, kept so onActivityResult can slide the
     * root view back by the same amount.
     */
    private float y;
    private int height;

    public static final int SEARCHBACK = 100;


    /**
     * Built without a Looper, so it runs on the thread that creates the fragment; the Timer thread
     * and the async EventBus thread post to it so that view changes happen there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // One tick per 300 ms from the timer: from 0 the circle takes 99 ticks, about 30
                // seconds, to reach 99, where the timer stops and the circle holds at 99.
                case 1:
                    progress = mCircleProgress.getProgress();
                    if (progress == 99){
                        timer.cancel();
                    }else {
                        progress += 1;
                        mCircleProgress.setProgress(progress);
                    }
                    break;
                // Sent before removing a friend; the dialog stays up until freshUI dismisses it.
                case 2:
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getActivity().getResources().getString(R.string.vedio_comment_reply_submit));
                    progressDialog.show();
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        // The lists are created once here and only cleared and refilled afterwards, because the
        // map, and the adapter built from it in initView, keep these same list objects.
        map = new HashMap<>();
        mGroupBeans = new ArrayList<>();
        mClasses = new ArrayList<>();
        map.put("家校互动", mClasses);
        map.put("学习兴趣", mGroupBeans);

        // Loads from the database before any view exists, so the first freshUI in initView already
        // has data.
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus no longer delivers events to a
        // destroyed fragment.
        eventBus.unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        initView(view);
        return view;
    }

    private void initView(View v) {

        mRefreshLayout = (BGARefreshLayout) v.findViewById(R.id.contract_refresh);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setIsShowLoadingMoreView(false);

        eListView = (ExpandableListView) v.findViewById(R.id.elist);
        // The header is added before the adapter is set in freshUI.
        RelativeLayout header = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.im_header, null);
        eListView.addHeaderView(header);
        eListView.setDivider(null);
        // A tap on a friend offers a new note name or another label for them.
        eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                editFriend((MemberBean) adapter.getChild(groupPosition, childPosition));
                return true;
            }
        });

        assortView = (AssortView) v.findViewById(R.id.assort);
        mLoading = (LinearLayout) v.findViewById(R.id.openclass_ll_loading);
        mLoading.setVisibility(View.VISIBLE);
        mCircleProgress = (CircleProgress) v.findViewById(R.id.circle_progress);

        groupAll = (RelativeLayout) v.findViewById(R.id.contract_friends_group_ll);
        groupAll.setOnClickListener(this);
        groupAll2 = (RelativeLayout) v.findViewById(R.id.contract_friends_group_ll2);
        groupAll2.setOnClickListener(this);
        groupAll3 = (RelativeLayout) v.findViewById(R.id.contract_friends_group_ll3);
        groupAll3.setOnClickListener(this);
        groupAll4 = (RelativeLayout) v.findViewById(R.id.contract_friends_group_ll4);
        groupAll4.setOnClickListener(this);

        // The group chat list; its indicator is removed and every group is expanded in freshUI.
        mGroupsElv = (ExpandableListView) v.findViewById(R.id.contract_friends_groups);
        mGroupsElv.setGroupIndicator(null);

        mContractQunAdapter = new ContractQunAdapter(getActivity(), map);
        mGroupsElv.setAdapter(mContractQunAdapter);

        mArrowsIv = (ImageView) v.findViewById(R.id.follow);
        mArrowsIv.setImageResource(R.drawable.arrows_up);

        //侧滑开关
        mLayout = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.i(TAG, "onPanelExpanded");
                mArrowsIv.setImageResource(R.drawable.arrows_down);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.i(TAG, "onPanelCollapsed");
                mArrowsIv.setImageResource(R.drawable.arrows_up);
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i(TAG, "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.i(TAG, "onPanelHidden");
            }
        });

        //搜索框
        searchBox = v.findViewById(R.id.friends_main_search);
        searchBox.setOnClickListener(this);

        // The task only posts a message, since the Timer thread may not touch views; the handler
        // does the drawing.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };

        // Delay 0 and period 300 ms; the timer is cancelled at 99 or when the view is rebuilt.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, 0, 300);

        // Fills both lists right away from the data initData loaded in onCreate.
        freshUI();
    }

    /**
     * EventBus calls this on the main thread; CONTRACT_FRIENDS_GET reloads from the database and
     * then redraws, which also hides the loading view, the progress dialog and the refresh header.
     */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
        Log.i(TAG, "--------------commands--------------" + commands);
        switch (commands) {
            case CONTRACT_FRIENDS_GET:
                Log.i(TAG, "--------------CONTRACT_FRIENDS_GET--------------" + commands);
                initData();
                freshUI();
                break;
        }
    }

    /**
     * EventBus calls this on a background thread for any posted MemberBean, so the blocking
     * removeUser call stays off the main thread.
     */
    public void onEventAsync(MemberBean memberBean) {
        Log.d(TAG, "----------------------------------memberBean=" + memberBean.toString());
        // The dialog is shown through the handler because this method is not on the main thread.
        handler.sendEmptyMessage(2);
        Boolean isSuccess = CzingContactsManager.getInstance().removeUser(memberBean.getAccount());
        Log.d(TAG, "----------------------------------isSuccess=" + isSuccess);
        // Queued on the single task queue after the removal, whatever removeUser returned.
        ThreadPoolManager.getInstance().addSingleAsyncTask(new RosterRunnable(getActivity().getApplication(), 0));
    }

    /**
     * Renames the friend (operate 1) or moves them to the label typed in (operate 2); the
     * result comes back as CONTRACT_FRIENDS_GET.
     */
    private void editFriend(final MemberBean friend) {
        final String[] items = {getString(R.string.contract_friend_rename), getString(R.string.contract_friend_move)};
        new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // For a rename the field starts with the current name; for a move it starts empty.
                final EditText input = new EditText(getActivity());
                if (which == 0) {
                    input.setText(friend.getuName());
                }
                new AlertDialog.Builder(getActivity()).setTitle(items[which]).setView(input)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                // Input that is empty after trimming just closes the dialog and
                                // sends nothing.
                                String text = input.getText().toString().trim();
                                if (text.length() == 0) {
                                    return;
                                }
                                MemberBean bean = new MemberBean();
                                // a bare account: UpdateRosterRunnable adds the chat domain
                                bean.setAccount(friend.getAccount().split("@")[0]);
                                // Only one field changes: rename "Li" to "Wang" gives name "Wang"
                                // with the old label, operate 1; moving gives the old name with
                                // the typed label, operate 2.
                                bean.setuName(which == 0 ? text : friend.getuName());
                                bean.setTroopName(which == 0 ? friend.getTroopName() : text);
                                // The friend's current label goes with the edited bean, so the
                                // task has both the old and the new label.
                                ThreadPoolManager.getInstance().addSingleAsyncTask(new UpdateRosterRunnable(
                                        getActivity().getApplication(), bean, friend.getTroopName(), which + 1));
                            }
                        }).show();
            }
        }).show();
    }

    /**
     * Runs on the main thread from onCreate and from the CONTRACT_FRIENDS_GET event; it reads the
     * database synchronously.
     */
    private void initData() {
        contractMap.clear();
        contractMap.putAll(CzingDBDAO.queryfriends("1"));

        List<GroupsBean> groupList = CzingDBDAO.queryGroups();
        Log.d(TAG, "----------------------groupList===" + groupList.size());
        // Cleared in place, not reassigned, because the map and the adapter hold these list
        // objects.
        mGroupBeans.clear();
        mClasses.clear();
        for (GroupsBean bean : groupList) {
            String qunType = bean.getType();
            // Types "0" and "4" count as interest groups; every other value, null included, is
            // filed as a class.
            if ("0".equals(qunType) || "4".equals(qunType)){   //社群
                mGroupBeans.add(bean);
            }else {//班级
                mClasses.add(bean);
            }
        }
    }

    /**
     * Needs initView to have run, since it uses the views and the group adapter; it may be called
     * again for each refresh.
     */
    private void freshUI() {
        if (mContractQunAdapter.getGroupCount() == 0) {
            setNoData();
        }
        mContractQunAdapter.notifyDataSetChanged();
        // The count is read once after notifyDataSetChanged, and every group is expanded.
        for (int i = 0, length = mContractQunAdapter.getGroupCount(); i < length; i++) {
            mGroupsElv.expandGroup(i);//默认展开群列表
        }

        iteratorMap();

        // A new PinyinAdapter is built from names each time, not updated in place.
        adapter = new PinyinAdapter(getActivity(), names, true);
        eListView.setAdapter(adapter);
        for (int i = 0, length = adapter.getGroupCount(); i < length; i++) {
            eListView.expandGroup(i);//默认展开联系人列表
        }

        // A new listener replaces the old one on each freshUI, and it inflates its own popup
        // layout once.
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

            View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_menu_layout, null);
            TextView text = (TextView) layoutView.findViewById(R.id.content);

            @Override
            public void onTouchAssortListener(String str) {

                // Finds the touched letter's section in the adapter's index; a letter with no
                // friends gives -1 and the list stays where it is.
                int index = adapter.getAssort().getHashList().indexOfKey(str);
                System.out.println("#####" + index);
                if (index != -1) {
                    eListView.setSelectedGroup(index);
                }
                // The first touch of a drag creates the 200 by 200 popup centred on the window;
                // later touches only change its letter.
                if (popupWindow != null) {
                    text.setText(str);
                } else {
                    popupWindow = new PopupWindow(layoutView, 200, 200, false);
                    popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                Log.d(TAG, "-----------------str---------------=" + str);
                text.setText(str);
            }

            @Override
            public void onTouchAssortUP() {

                // Lifting the finger closes the popup and clears the static field so the next
                // touch makes a new one.
                if (popupWindow != null)
                    popupWindow.dismiss();
                popupWindow = null;
            }
        });

        // The loading view is hidden after the first fill, while the timer may still run the
        // circle behind it.
        if (mLoading != null) {
            mLoading.setVisibility(View.INVISIBLE);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        mRefreshLayout.endRefreshing();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes any letter popup left open when the screen goes away, and resets the shared
        // field.
        if (popupWindow != null) {
            popupWindow.dismiss();

        }
        popupWindow = null;
    }

    /**
     * Flattens contractMap into names; the section keys are not kept, since PinyinAdapter regroups
     * from the set.
     */
    private void iteratorMap() {
        names.clear();
        Iterator<Map.Entry<String, List<MemberBean>>> iter = contractMap.entrySet().iterator();
        Map.Entry<String, List<MemberBean>> entry;
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                entry = iter.next();
                String key = entry.getKey();
                List<MemberBean> val = entry.getValue();

                for (MemberBean memberBean : val) {
                    // A friend with an empty or null name is shown by account: "abc@host" becomes
                    // "abc", and an account without "@" is used whole; this changes the bean
                    // stored in contractMap.
                    if (StringUtils.isEmptyOrNull(memberBean.getuName())) {
                        memberBean.setuName(memberBean.getAccount().split("@")[0]);
                    }

                    names.add(memberBean);
                }
            }
        }
    }

    /**
     * Posts UPDATECONTRACT instead of loading here; the refresh header stays until a later freshUI
     * calls endRefreshing.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        eventBus.post(ImCommonConstants.IM_COMMANDS.UPDATECONTRACT);
    }

    /**
     * Returns false, so no load-more ever starts; the load-more view is also switched off in
     * initView.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contract_friends_group_ll:
                Intent intent = new Intent(getActivity(), FriendLabelActivity.class);
                startActivity(intent);
                break;
            case R.id.contract_friends_group_ll2:
                Intent intent2 = new Intent(getActivity(), AttentionActivity.class);
                startActivity(intent2);
                break;
            case R.id.contract_friends_group_ll3:
                Intent intent3 = new Intent(getActivity(), FansActivity.class);
                startActivity(intent3);
                break;
            case R.id.contract_friends_group_ll4:
                Intent intent4 = new Intent(getActivity(), VisitorActivity.class);
                startActivity(intent4);
                break;
            case R.id.friends_main_search:
                //上移
                int[] location = new int[2];
                searchBox.getLocationInWindow(location);
                int x = location[0];
                y = location[1]-50;
                Log.i("---y----------","-------"+y);
                height = searchBox.getHeight();
                TranslateAnimation animation2 = new TranslateAnimation(0f,0f,0f,
                        -y);
                // 动画持续时间,单位:毫秒
                animation2.setDuration(500);
                // 控制动画完成后是否停止在动画的最后一帧, true表示停止在动画的最后一帧
                animation2.setFillAfter(true);
                // The search screen opens only once the slide has ended, so the root view is
                // already shifted when it appears.
                animation2.setAnimationListener(new Animation.AnimationListener() {


                    // animation start
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    // animation repeat
                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    // animation end
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        Intent intent5 = new Intent();
                        intent5.setClass(getActivity(), SearchLocalFriendActivity.class);
                        startActivityForResult(intent5, SEARCHBACK);
                        getActivity().overridePendingTransition(R.anim.animation_2,
                                R.anim.animation_1);
                    }
                });
                ((MainActivity) getActivity()).getRootView().startAnimation(animation2);
                break;
        }
    }

    /**
     * Only SEARCHBACK results are handled; it uses the y stored by the last search tap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从搜索界面返回时，动画恢复原位
        if (requestCode == SEARCHBACK) {
            //恢复未跳走时位置
            TranslateAnimation animation3 = new TranslateAnimation(0f,0f, -y, 0f);
            //执行时间
            animation3.setDuration(500);
            animation3.setFillAfter(true);
            ((MainActivity) getActivity()).getRootView().startAnimation(animation3);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the fragment's root view key focus on each resume; the listener returns false, so
        // every key goes on to normal handling.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
               return false;
            }
        });
    }

    /**
     * Called from freshUI when the group adapter reports no groups; it marks the friend list view
     * as empty through ViewUtil.
     */
    private void setNoData() {
        ViewUtil.setNoData(getActivity(), eListView);
        if (NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
        }
    }

}
