/*
 * Shows the sent-message list with pull-to-refresh and load-more, asking the presenter for each
 * page and drawing whatever result it calls back with. offset holds the current page: a refresh
 * resets it to 1, and load-more raises it by one. The no-more and error callbacks step it back, so
 * the same page is asked for again next time. A LoadingLayout status page covers the list only
 * when the adapter holds nothing. Opening the view, the reload button and a ShortMsgEvent of type
 * 3 all start the same refresh.
 */
package com.eltelix.edu.teacher.shortmsg.msgbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.shortmsg.addressee.ShortMsgEvent;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsg;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsgList;
import com.weavey.loading.lib.LoadingLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MsgBoxFragment extends Fragment implements MsgBoxContract.View, BGARefreshLayout.BGARefreshLayoutDelegate,ShortMsgListAdapter.onMsgItemClickListener{
    private static final String TAG = MsgBoxFragment.class.getSimpleName();
    private String uid;
    /**
     * Page number sent to the presenter, which treats 1 as the first page.
     */
    private int offset =1;
    private int limit=20;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mListView;
    private ShortMsgListAdapter msgListAdapter;
    private Context mContext;
    private MsgBoxContract.Presenter presenter;
    private LoadingLayout loading;

    /**
     * EventBus delivers each posted ShortMsgEvent here on the main thread; only type 3 starts a
     * refresh.
     */
    public void onEventMainThread(ShortMsgEvent shortMsgEvent){
        if(shortMsgEvent.getEventType()==3){
            mRefreshLayout.beginRefreshing();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_msg_list,container,false);
        mContext=getContext();
        initView(rootView);
        // Paired with the unregister in onDestroyView, so events reach this fragment only while
        // its views exist.
        EventBus.getDefault().register(this);
        return  rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initView(View rootView){
        mRefreshLayout=(BGARefreshLayout)rootView.findViewById(R.id.msg_refresh);
        mListView= (RecyclerView) rootView.findViewById(R.id.lv_msg);
        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(layoutManager);
        msgListAdapter=new ShortMsgListAdapter(mContext);
        msgListAdapter.setListener(this);
        mListView.setAdapter(msgListAdapter);

        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder=new BGANormalRefreshViewHolder(EleduApplication.getInstance(),true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setIsShowLoadingMoreView(true);

        // Must run before the refresh below, because the result callbacks set the loading layout's
        // status.
        initLoadingLayout(rootView);
        //主动加载第一页
        mRefreshLayout.beginRefreshing();
    }
    private void initLoadingLayout(View view) {
        loading = (LoadingLayout) view.findViewById(R.id.loadingLayout);
        loading.setStatus(LoadingLayout.Success);
        loading.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                Log.d(TAG, "onReload: ");
                mRefreshLayout.beginRefreshing();
            }
        });
    }
    @Override
    public void setPresenter(MsgBoxContract.Presenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public void showMsgs(ShortMsgList shortMsgList) {
        loading.setStatus(LoadingLayout.Success);
        List<ShortMsg> msgList=shortMsgList.getData();
        // Takes the page number back from the response, so the next load-more asks for the page
        // after it.
        offset=shortMsgList.getOffset();
        // Replaces the list, since the presenter calls this only for page 1.
        msgListAdapter.setShortMsgs(msgList);
        msgListAdapter.notifyDataSetChanged();
        mRefreshLayout.endRefreshing();
    }
    @Override
    public void showLoadMoreMsgs(ShortMsgList shortMsgList) {
        loading.setStatus(LoadingLayout.Success);
        List<ShortMsg> msgList=shortMsgList.getData();
        offset=shortMsgList.getOffset();
        // Appends to the adapter's own list, so earlier pages stay above the new one.
        msgListAdapter.getShortMsgs().addAll(msgList);
        msgListAdapter.notifyDataSetChanged();
        msgListAdapter.notifyDataSetChanged();
        mRefreshLayout.endLoadingMore();
    }
    @Override
    public void showNoMoreMsgsView() {
        loading.setStatus(LoadingLayout.Success);
        mRefreshLayout.endLoadingMore();
        Toast.makeText(mContext,"没有更多数据",Toast.LENGTH_SHORT).show();
        // Rolls back the empty page. Example: load-more moved offset from 2 to 3 and page 3 came
        // back empty, so offset returns to 2 and the next load-more asks for 3 again.
        offset--;
    }

    @Override
    public void showNoMsgsView() {
        // Page 1 came back empty, so old messages are cleared before the Empty status is chosen.
        msgListAdapter.setShortMsgs(new ArrayList<ShortMsg>());
        msgListAdapter.notifyDataSetChanged();
        if(msgListAdapter.getItemCount()==0){
            loading.setStatus(LoadingLayout.Empty);
        }
        mRefreshLayout.endRefreshing();
    }

    @Override
    public void showLoadError() {
        // Undoes a failed load-more: offset 3 after page 2 goes back to 2. After a refresh, offset
        // is 1 and is kept.
        if(offset >1){
            offset--;
        }
        // Messages already on screen stay visible; the Error page only covers an empty list.
        if(msgListAdapter.getItemCount()==0){
            loading.setStatus(LoadingLayout.Error);
        }
        mRefreshLayout.endRefreshing();
        // Both indicators end, since this callback can't tell a failed refresh from a failed
        // load-more.
        mRefreshLayout.endLoadingMore();
    }

    @Override
    public void showMsgDetailUi() {
    }

    @Override
    public void showNetError() {
        if(offset >1){
            offset--;
        }
        if(msgListAdapter.getItemCount()==0){
            loading.setStatus(LoadingLayout.No_Network);
        }else{
            Toast.makeText(mContext,"网络异常",Toast.LENGTH_SHORT).show();
        }
        mRefreshLayout.endRefreshing();
        mRefreshLayout.endLoadingMore();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // uid is read once from the logged-in user and reused; while it is null, no load starts.
        if (uid==null) {
            uid = EleduApplication.getInstance().getUserBean().getId();
        }
        if(uid!=null){
            offset =1;
            presenter.loadMsgs(uid,offset,limit);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        offset++;
        presenter.loadMsgs(uid,offset,limit);
        return false;
    }

    @Override
    public void onMsgClick(String id) {
        Intent intent=new Intent(mContext,MsgDetailActivity.class);
        // MsgDetailActivity copies its extras into MsgDetailFragment's arguments, where this key
        // is read back.
        intent.putExtra("msgId",id);
        mContext.startActivity(intent);
    }
}
