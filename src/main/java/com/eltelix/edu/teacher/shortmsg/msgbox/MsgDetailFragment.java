/*
 * Shows the details of one message as a list, loaded by id through the presenter whenever
 * pull-to-refresh runs. That includes once when the view is built and whenever the LoadingLayout
 * reload button is pressed. The id comes from the "msgId" argument that MsgDetailActivity copies
 * from its intent. Refresh is the only path here that asks the presenter for data, since load-more
 * starts nothing. A status page covers the list only while the adapter holds no items.
 */
package com.eltelix.edu.teacher.shortmsg.msgbox;

import android.content.Context;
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
import com.eltelix.edu.teacher.shortmsg.data.ShortMsg;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsgList;
import com.weavey.loading.lib.LoadingLayout;

import java.util.List;

public class MsgDetailFragment extends Fragment implements MsgDetailContract.View, BGARefreshLayout.BGARefreshLayoutDelegate{
    private static final String TAG = MsgDetailFragment.class.getSimpleName();
    private String msgId;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mListView;
    private ShortMsgDetailsAdapter shortMsgDetailsAdapter;
    private Context mContext;
    private MsgDetailContract.Presenter presenter;
    private LoadingLayout loading;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_msg_list,container,false);
        mContext=getContext();
        initView(rootView);
        return  rootView;
    }
    private void initView(View rootView){
        // Read first in setup because the first refresh below needs it; with no "msgId" argument
        // it stays null and no load is made.
        msgId=getArguments().getString("msgId");
        mRefreshLayout=(BGARefreshLayout)rootView.findViewById(R.id.msg_refresh);
        mListView= (RecyclerView) rootView.findViewById(R.id.lv_msg);
        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(layoutManager);
        shortMsgDetailsAdapter =new ShortMsgDetailsAdapter(mContext);
        mListView.setAdapter(shortMsgDetailsAdapter);

        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder=new BGANormalRefreshViewHolder(EleduApplication.getInstance(),true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Must run before the refresh below, because the result callbacks set the loading layout's
        // status.
        initLoadingLayout(rootView);
        //主动加载第一页
        mRefreshLayout.beginRefreshing();
    }
    private void initLoadingLayout(View view) {
        loading = (LoadingLayout) view.findViewById(R.id.loadingLayout);
        // Starts in Success, so the list area shows until a result decides otherwise.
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
    public void setPresenter(MsgDetailContract.Presenter presenter) {
        this.presenter=presenter;
    }
    @Override
    public void showMsgs(ShortMsgList shortMsgList) {
        loading.setStatus(LoadingLayout.Success);
        List<ShortMsg> msgList=shortMsgList.getData();
        shortMsgDetailsAdapter.setShortMsgs(msgList);
        shortMsgDetailsAdapter.notifyDataSetChanged();
        mRefreshLayout.endRefreshing();
    }
    @Override
    public void showLoadMoreMsgs(ShortMsgList shortMsgList) {
        loading.setStatus(LoadingLayout.Success);
        List<ShortMsg> msgList=shortMsgList.getData();
        // Appends to the adapter's list rather than replacing it.
        shortMsgDetailsAdapter.getShortMsgs().addAll(msgList);
        shortMsgDetailsAdapter.notifyDataSetChanged();
        mRefreshLayout.endLoadingMore();
    }
    @Override
    public void showNoMoreMsgsView() {
        loading.setStatus(LoadingLayout.Success);
        mRefreshLayout.endLoadingMore();
        Toast.makeText(mContext,"没有更多数据",Toast.LENGTH_SHORT).show();
    }
    @Override
    public void showNoMsgsView() {
        // Unlike the message box, old items are not cleared first, so Empty shows only when the
        // adapter already holds nothing.
        if(shortMsgDetailsAdapter.getItemCount()==0){
            loading.setStatus(LoadingLayout.Empty);
        }
        mRefreshLayout.endRefreshing();
    }
    @Override
    public void showLoadError() {
        // Items already listed stay visible on error; only an empty list is covered by the Error
        // page.
        if(shortMsgDetailsAdapter.getItemCount()==0){
            loading.setStatus(LoadingLayout.Error);
        }
        // Only the refresh indicator is ended, since refresh is the only load this fragment
        // starts.
        mRefreshLayout.endRefreshing();
    }
    @Override
    public void showNetError() {
        if(shortMsgDetailsAdapter.getItemCount()==0){
            loading.setStatus(LoadingLayout.No_Network);
        }
        mRefreshLayout.endRefreshing();
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if(msgId!=null){
            presenter.loadMsgs(msgId);
        }
    }
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more starts no request here.
        return false;
    }
}
