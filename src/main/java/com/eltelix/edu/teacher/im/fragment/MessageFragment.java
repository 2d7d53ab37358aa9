/*
 * Shows the teacher's recent-conversation list in a swipe list whose header holds a search box and
 * three connection tips: no network, relogin and kicked out. Rows come from CzingDBDAO.queryRecent
 * into msgList, which is reloaded in place when the view is built, on pull-to-refresh and on the
 * UPDATERECENTMESSAGE_RESULT event. Connection state arrives from NetBroadcastReceiver through
 * onNetChange and from EventBus through the onEventMainThread handlers. Both paths toggle the tips
 * and share isnetworkconnect, which decides whether conflict or close events show the network tip
 * instead. Reconnects run on new threads, and presence stanzas become friend-request, roster or
 * reply work on ThreadPoolManager.
 */
package com.eltelix.edu.teacher.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.attendance.AttendanceTodayActivity;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.im.ChatActivity;
import com.eltelix.edu.teacher.im.NewFriendActivity;
import com.eltelix.edu.teacher.im.SearchMessageActivity;
import com.eltelix.edu.teacher.im.adapter.MessageAdapter;
import com.eltelix.edu.teacher.im.manager.CzingConnectionManager;
import com.eltelix.edu.teacher.im.manager.CzingContactsManager;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.task.NewFriendRunnable;
import com.eltelix.edu.teacher.im.task.ResendMessageRunnable;
import com.eltelix.edu.teacher.im.task.RosterRunnable;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.MainActivity;
import com.eltelix.edu.teacher.main.MainWebActivity;
import com.eltelix.edu.teacher.main.NetBroadcastReceiver;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.model.AppAction;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.NewFriendBean;
import com.eltelix.edu.teacher.util.NetUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;

/**
 * Implements Runnable so the fragment itself can be handed to a new Thread as the plain reconnect
 * task started from the relogin and kicked-out tips.
 */
public class MessageFragment extends Fragment implements View.OnClickListener,BGARefreshLayout.BGARefreshLayoutDelegate ,NetBroadcastReceiver.netEventHandler ,Runnable {
    private Context mContext;
    private BGARefreshLayout mRefreshLayout;

    /**
     * Every reload clears and refills this same list rather than assigning a new one, then
     * notifies the adapter it was passed to in initView.
     */
    List<CzingMessageBean> msgList = new ArrayList<CzingMessageBean>();
    private MessageAdapter messageAdapter;
    private SwipeListView lvSwipe;
    /**
     * Request code for the search screen, matched in onActivityResult to run the reverse slide.
     */
    public final static int SEARCHBACK = 100;
    private View searchBox ,vNetworkTip,vReloginTip,vEdgeoutTip;
    private TextView reconnect_tip;

    private int height;
    /**
     * Vertical distance the root view slides up before search opens, set in onClick and reused in
     * onActivityResult to slide back by the same amount.
     */
    private float y;
    /**
     * Intent action for the system Wi-Fi settings screen, opened when the no-network tip is
     * tapped.
     */
    private static final String NETWORK_SETTING = "android.settings.WIFI_SETTINGS";
    private EventBus eventBus;
    private ImageView notificationIMG;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).build();
    private ImageLoadingListener listener;

    /**
     * Starts true and is updated by initView and onNetChange. It picks the network tip over the relogin or
     * kicked-out tip on connection events.
     */
    private boolean isnetworkconnect = true ; //用来判断是否有网

    /**
     * handler 真实更新UI的操作空间
     */
    private Handler mhandler = new Handler() {
        // Only what 0 is acted on, by redrawing the list from msgList; any other code is ignored.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:

                    messageAdapter.notifyDataSetChanged();

                    break;

                default:
                    break;
            }
        }

    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventBus = EventBus.getDefault();
        // Subscribes the onEventMainThread methods to the default bus; the matching unregister is
        // in onDestroy, so events keep arriving while the view is destroyed and rebuilt.
        eventBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initView(view);
        return view;
    }

    /**
     * 加载布局
     *
     * @param view
     */
    private void initView(View view) {

        mContext = getActivity();
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.electronicbook_refresh);
        mRefreshLayout.setDelegate(this);

        // The pull-down header is built on the application context rather than the activity.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Only pull-to-refresh is used; load-more is also refused in
        // onBGARefreshLayoutBeginLoadingMore.
        mRefreshLayout.setIsShowLoadingMoreView(false);

        lvSwipe = (SwipeListView) view.findViewById(R.id.main_tab_message_lv);
        messageAdapter = new MessageAdapter(mContext, lvSwipe, msgList);


        RelativeLayout header = (RelativeLayout)LayoutInflater.from(getActivity()).
                inflate(R.layout.fragment_message_header, null);
        // The header is added before setAdapter, which older Android ListView requires; it also
        // takes list position 0, so row positions are one above their msgList index.
        lvSwipe.addHeaderView(header);
        lvSwipe.setAdapter(messageAdapter);

        searchBox = header.findViewById(R.id.message_main_search);
        vNetworkTip = header.findViewById(R.id.message_main_network_tip);
        vReloginTip = header.findViewById(R.id.message_main_relogin_tip);
        vEdgeoutTip = header.findViewById(R.id.message_main_edgeout_tip);

        reconnect_tip = (TextView)header.findViewById(R.id.reconnect_tip) ;

        vNetworkTip.setOnClickListener(this);
        vReloginTip.setOnClickListener(this);
        vEdgeoutTip.setOnClickListener(this);
        searchBox.setOnClickListener(this);


        // The network counts as down if either check fails; only then is the flag cleared and the
        // network tip shown alone, otherwise the tips keep their layout visibility.
        if (!NetworkHelper.isNetworkAvailable(getActivity()) || !NetworkHelper.checkNetState(getActivity())) {
            isnetworkconnect = false ;
            vNetworkTip.setVisibility(View.VISIBLE);
            vReloginTip.setVisibility(View.GONE);
            vEdgeoutTip.setVisibility(View.GONE);
        }

        lvSwipe.setSwipeListViewListener(new MSwipeListViewListener());


        initData();

        // Registers for network change callbacks once per built view; onDestroyView removes it, so
        // a rebuilt view does not leave a second registration.
        NetBroadcastReceiver.mListeners.add(this);


    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Clears first, since msgList survives when the view is rebuilt.
        msgList.clear();
        msgList.addAll(CzingDBDAO.queryRecent());

        messageAdapter.notifyDataSetChanged();
    }


    @Override
    public void onNetChange() {


        // NetUtil's state is read up to three times: 0 is logged as none, 2 as mobile and 1 as
        // Wi-Fi. Any other value changes nothing.
        if (NetUtil.getNetworkState(getActivity()) == 0) {

            Log.i("onNetChange", "==NETWORN_NONE");
            isnetworkconnect = false ;


            vNetworkTip.setVisibility(View.VISIBLE);
            vReloginTip.setVisibility(View.GONE);
            vEdgeoutTip.setVisibility(View.GONE);


        } else if (NetUtil.getNetworkState(getActivity()) == 2) {
            Log.i("onNetChange", "==NETWORN_MOBILE");
            vNetworkTip.setVisibility(View.GONE);
            isnetworkconnect = true ;
            // The reconnect indicator shown here stays up until a CONNECTIONSUCCESS event hides
            // it.
            reconnect_tip.setVisibility(View.VISIBLE);
            closeAndReconnect();




        } else if (NetUtil.getNetworkState(getActivity()) == 1) {
            Log.i("onNetChange", "==NETWORN_WIFI");

            vNetworkTip.setVisibility(View.GONE);
            isnetworkconnect = true ;

            //加载出圈圈

            reconnect_tip.setVisibility(View.VISIBLE);

            closeAndReconnect();



        }
    }


    /**
     * Closes the current XMPP connection before reconnecting, both on a new thread so the network
     * calls stay off the main thread; it is used when the network type changes.
     */
    private void closeAndReconnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CzingConnectionManager.getInstance().closeConnection();
                CzingConnectionManager.getInstance().reConnect();
            }
        }).start();
    }

    /**
     * Reconnects without closing first; started by the relogin and kicked-out tip clicks through
     * new Thread(this).
     */
    @Override
    public void run() {
        CzingConnectionManager.getInstance().reConnect();

    }


    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread, so the list and the
     * tips can be changed here directly.
     */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS event) {
        Log.e("onEventAsync````````", "onEventAsync"+event);
        switch (event) {
            case UPDATERECENTMESSAGE_RESULT:

                msgList.clear();
                // The recent list is reread from the database rather than patched from the event.
                msgList.addAll(CzingDBDAO.queryRecent());
                messageAdapter.notifyDataSetChanged();

                break;

            // A conflict shows the kicked-out tip only while the network is up; without a network
            // the network tip takes its place.
            case CONNECTIONCONFLICT: //连接冲突
                if (isnetworkconnect){

                    vReloginTip.setVisibility(View.GONE);
                    vNetworkTip.setVisibility(View.GONE);
                    vEdgeoutTip.setVisibility(View.VISIBLE);

                }else {
                    vReloginTip.setVisibility(View.GONE);
                    vNetworkTip.setVisibility(View.VISIBLE);
                    vEdgeoutTip.setVisibility(View.GONE);


                }

                break;


            case CONNECTIONCLOSED:
                // A closed connection shows the relogin tip only while the network is up;
                // otherwise the network tip is shown.
                if (isnetworkconnect){


                    vReloginTip.setVisibility(View.VISIBLE);
                    vNetworkTip.setVisibility(View.GONE);
                    vEdgeoutTip.setVisibility(View.GONE);

                }else {
                    vReloginTip.setVisibility(View.GONE);
                    vNetworkTip.setVisibility(View.VISIBLE);
                    vEdgeoutTip.setVisibility(View.GONE);


                }



            break;

            case CONNECTIONSUCCESS: //连接成功

                Log.e("onEventAsync````````", "CONNECTIONSUCCESS");
                // Success clears every tip and the reconnect indicator, then queues
                // ResendMessageRunnable.
                vReloginTip.setVisibility(View.GONE);
                vNetworkTip.setVisibility(View.GONE);
                vEdgeoutTip.setVisibility(View.GONE);
                reconnect_tip.setVisibility(View.GONE) ;
                ThreadPoolManager.getInstance().addAsyncTask(new ResendMessageRunnable());
                break;

            default:
                break;
        }
    }

    /**
     * A subscribe request is stored as a NewFriendBean through NewFriendRunnable. An unsubscribe
     * removes the contact and reloads the roster. A subscribed notice is echoed back to the
     * sender, and the roster is reloaded even if that send fails. Other presence types are
     * ignored.
     */
    public void onEventMainThread(Presence p) {
            if (p.getType() == Presence.Type.subscribe)//输入请求处理
            {
                NewFriendBean newFriendBean = new NewFriendBean();
                newFriendBean.setUid(p.getFrom());
                newFriendBean.setType(p.getType().name());
                ThreadPoolManager.getInstance().addAsyncTask(new NewFriendRunnable(newFriendBean,true));
            } else if (p.getType() == Presence.Type.unsubscribe)// 好友取消请求
            {
                CzingContactsManager.getInstance().removeUser(p.getFrom());
                ThreadPoolManager.getInstance().addSingleAsyncTask(new RosterRunnable(getActivity().getApplication(), 0));
            } else if (p.getType() == Presence.Type.subscribed)// 同意添加好友
            {
                try {
                    // Swaps the addresses so the same stanza goes back: a subscribed presence from
                    // A to B is sent as from B to A.
                    String originalTo = p.getTo();
                    p.setTo(p.getFrom());
                    p.setFrom(originalTo);
                    Log.i("presence1====agree:", p.toString());
                    CzingConnectionManager.getInstance().getConnection().sendStanza(p);
                } catch (SmackException.NotConnectedException e) {
                    // A send without a connection is only logged; the roster task below still
                    // runs.
                    e.printStackTrace();
                }
                ThreadPoolManager.getInstance().addSingleAsyncTask(new RosterRunnable(getActivity().getApplication(), 0));

            }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_main_search://搜索框
                // Window coordinates of the search box; y is its top minus 50, so a box at 250 px
                // slides the root up by 200 px.
                int[] location = new int[2];
                searchBox.getLocationInWindow(location);
                int x = location[0];
                y = location[1] - 50;
                Log.i("---y----------","-------"+y);
                height = searchBox.getHeight();

                TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,-y);
                animation.setDuration(500);
                // fillAfter keeps the root shifted up while the search screen is open, until
                // onActivityResult slides it back down.
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Search opens only once the slide has finished, with its own enter and
                        // exit transition.
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SearchMessageActivity.class);
                        startActivityForResult(intent, SEARCHBACK);
                        getActivity().overridePendingTransition(R.anim.animation_2, R.anim.animation_1);


                    }
                });

                ((MainActivity)getActivity()).getRootView().startAnimation(animation);

                break;

            case R.id.message_main_network_tip://点击跳转到设置

                Log.i("MessageFragment","onClick: message_main_network_tip");
                Intent intent = new Intent(NETWORK_SETTING);
                startActivity(intent);
                break;

            case R.id.message_main_edgeout_tip://点击重新连接

                // Shows the reconnect indicator and hides the tip before reconnecting on a
                // background thread.
                reconnect_tip.setVisibility(View.VISIBLE);
                vEdgeoutTip.setVisibility(View.GONE);

                new Thread(this).start();

                break;

            case R.id.message_main_relogin_tip://点击重新连接

                reconnect_tip.setVisibility(View.VISIBLE);
                vReloginTip.setVisibility(View.GONE);
                new Thread(this).start();


                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the add in initView, so a destroyed view no longer gets network callbacks.
        NetBroadcastReceiver.mListeners.remove(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate.
        eventBus.unregister(this);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SEARCHBACK)
        {

            // Slides the root from the offset it was shifted by back to rest when search returns. This runs only for
            // SEARCHBACK.
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -y,0.0f);

            animation.setDuration(500);
            animation.setFillAfter(true);

            ((MainActivity)getActivity()).getRootView().startAnimation(animation);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setNoData() {

    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {


        // Refreshing ends at once because the reload is a synchronous local database query.
        bgaRefreshLayout.endRefreshing();
        msgList.clear();
        msgList.addAll(CzingDBDAO.queryRecent());
        messageAdapter.notifyDataSetChanged();

        // An empty result calls setNoData.
        if (msgList.size() == 0) {
            setNoData();
        }

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false tells the layout there is nothing more to load.
        return false;
    }

    /**
     * Handles taps on the swipe list rows: front-view taps open the row's target, back-view taps
     * close opened rows.
     */
    class MSwipeListViewListener extends BaseSwipeListViewListener {

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);

            // Subtracts the header row: the first conversation is list position 1, which is
            // msgList index 0.
            CzingMessageBean msgb = msgList.get((position - 1));

            // Negative avatar ids mark built-in entries, each opening a fixed screen: -5 and -8
            // both open HOMEWORK, and -9 and -10 pass a selecter value instead of an action. Any
            // other id opens ChatActivity with the bean.
            switch (msgb.getAvatarId()){

                case -2:
                    Intent intent = new Intent(getActivity(),NewFriendActivity.class);
                    startActivity(intent);
                    break;

                case -3://通知提醒
                    Intent msgIntent3 = new Intent(getActivity(), MainWebActivity.class);
                    msgIntent3.putExtra("action", AppAction.NOTICE_PLATFORM);
                    startActivity(msgIntent3);
                    break;

                case -4://班级通知
                    Intent msgIntent4 = new Intent(getActivity(), MainWebActivity.class);
                    msgIntent4.putExtra("action", AppAction.CLASS_NOTICE);
                    startActivity(msgIntent4);
                    break;

                case -5://学生作业管理
                    Intent msgIntent5 = new Intent(getActivity(), MainWebActivity.class);
                    msgIntent5.putExtra("action", AppAction.HOMEWORK);
                    startActivity(msgIntent5);
                    break;

                case -6://我的工作与成就
                    Intent msgIntent6 = new Intent(getActivity(), MainWebActivity.class);
                    msgIntent6.putExtra("action", AppAction.ACHEIEVEMENT);
                    startActivity(msgIntent6);
                    break;

                case -7://今日考勤
                    Intent msgIntent7 = new Intent(getActivity(), AttendanceTodayActivity.class);
                    startActivity(msgIntent7);
                    break;

                case -8://待批阅
                    Intent msgIntent8 = new Intent(getActivity(), MainWebActivity.class);
                    msgIntent8.putExtra("action", AppAction.HOMEWORK);
                    startActivity(msgIntent8);
                    break;
                case -9://综合提醒
                    Intent msgIntent9 = new Intent(getActivity(), MainWebActivity.class);
                    msgIntent9.putExtra("selecter", 29);
                    startActivity(msgIntent9);
                    break;
                case -10://行政通知
                    Intent msgIntent10 = new Intent(getActivity(), MainWebActivity.class);
                    msgIntent10.putExtra("selecter", 32);
                    startActivity(msgIntent10);
                    break;
                default:
                    //单聊
                    Intent intent1 = new Intent();
                    // Type 1 is passed with the row's bean, and the comment above marks this as a
                    // one-to-one chat.
                    intent1.putExtra("type", 1);
                    intent1.putExtra("messageBean", msgb);
                    intent1.setClass(getActivity(), ChatActivity.class);
                    startActivity(intent1);
                    break;


            }

        }

        @Override
        public void onClickBackView(int position) {
            // Tapping the revealed back view closes every opened item rather than acting on the
            // row.
            lvSwipe.closeOpenedItems();

        }

        @Override
        public void onDismiss(int[] dis){
        }


    }


}
