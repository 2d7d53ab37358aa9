/*
 * Shows members loaded from the local database with CzingDBDAO.loadFollowersByPage and the
 * argument "0". A pinyin adapter groups them, every group is expanded, and a side index bar jumps
 * to a group while showing the touched letter in a centred popup. Pull-to-refresh queues a
 * CloudServiceRunnable for the signed-in account on ThreadPoolManager. The list reloads only when
 * a CONTRACT_GET command arrives through EventBus. That handler is the only place endRefreshing is
 * called, so the spinner runs until such an event comes.
 */
package com.eltelix.edu.teacher.im;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.expandablea.ssortview.AssortView;
import com.expandablea.ssortview.PinyinAdapter;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.task.CloudServiceRunnable;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.model.MemberBean;
import com.eltelix.edu.teacher.model.UserBean;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AttentionActivity extends BaseFragmentActivity implements View.OnClickListener,
		BGARefreshLayout.BGARefreshLayoutDelegate {
	private static final String TAG = "AttentionActivity";
	private ExpandableListView eListView;
	/**
	 * Static, so every instance of this class shares one popup. Null means none is showing, and
	 * the touch-up handler and onStop both restore null.
	 */
	public static PopupWindow popupWindow;
	private PinyinAdapter adapter;
	private AssortView assortView;
	private ImageButton mBack;
	private TextView mNoData;	
	private EventBus eventBus;
	private BGARefreshLayout mRefreshLayout;
	private TextView title;
	/**
	 * Only the first page is read (offset 0), so at most 100 members appear. Load-more is turned
	 * off in initView and in onBGARefreshLayoutBeginLoadingMore.
	 */
	private int pageSize = 100;
	private TextView tvFocusTip;	
	/**
	 * A HashSet collapses members that MemberBean's equals and hashCode treat as equal; display
	 * order comes from the adapter, not the set.
	 */
	private Set<MemberBean> names = new HashSet<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_users);
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		initView();
	}  
	public void onEventMainThread(ImCommonConstants.IM_COMMANDS im_COMMANDS){
		Log.i(TAG, "--------------commands--------------"+im_COMMANDS);
		switch (im_COMMANDS) {
		case CONTRACT_GET: 
			List<MemberBean> focusList = CzingDBDAO.loadFollowersByPage(pageSize, 0, "0");
			// A null result keeps the current list. endRefreshing still runs, so the
			// spinner always stops.
			if(focusList !=null){
				// Clearing first makes the reload replace the whole set rather than merge into it.
				names.clear();
				names.addAll(focusList);
				freshUI();
				// Here the empty label is both shown and hidden, while initView only ever shows
				// it.
				if(names.size()  <= 0){
					mNoData.setVisibility(View.VISIBLE);
				}else{
					mNoData.setVisibility(View.GONE);
				}
				// freshUI has just installed a new adapter, so this notifies that new one.
				adapter.notifyDataSetChanged();
			}				
			mRefreshLayout.endRefreshing();
			break;
		default:
			break;
		}
	}
	
	private void freshUI(){
		// A new adapter is built on every call and every group is expanded. With three letter
		// groups, expandGroup runs for 0, 1 and 2.
		adapter = new PinyinAdapter(this, names, false);
		eListView.setAdapter(adapter);
		int length = adapter.getGroupCount();
		for(int i = 0 ; i < length ; i++){
			eListView.expandGroup(i);
		}
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			// The popup view is inflated once per listener and reused for every touch on the index
			// bar.
			View layoutView = LayoutInflater.from(AttentionActivity.this).inflate(
					R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);

			public void onTouchAssortListener(String str) {
				// indexOfKey gives -1 when no group has that letter, and the list selection is
				// then left unchanged.
				int index = adapter.getAssort().getHashList().indexOfKey(str);
				System.out.println("#####" + index);
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}
				// The first touch creates a 200 by 200 popup centred over the window. Later
				// touches only change its text.
				if (popupWindow != null) {
					text.setText(str);
				} else {
					popupWindow = new PopupWindow(layoutView, 200, 200, false);
					popupWindow.showAtLocation(AttentionActivity.this
							.getWindow().getDecorView(), Gravity.CENTER, 0,
							0);
				}
				Log.d(TAG, "-----------------str---------------=" + str);
				text.setText(str);
			}

			// Lifting the finger dismisses and clears the popup, so the next touch creates a fresh
			// one.
			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}
	@Override
	public void onStop(){
		super.onStop();
		// Removes a popup left showing when the screen stops.
		if(popupWindow != null)
			popupWindow.dismiss();
		popupWindow = null;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		eventBus.unregister(this);
	}
	private void initView() {
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.contract_refresh);
		mRefreshLayout.setDelegate(this);		
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		mRefreshLayout.setIsShowLoadingMoreView(false);
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mNoData = (TextView) findViewById(R.id.contract_friends_nodata);
		mNoData.setText(getString(R.string.contract_friend_attention_nodata));
		eListView = (ExpandableListView) findViewById(R.id.elist);
		eListView.setDivider(null);
		assortView = (AssortView) findViewById(R.id.assort);
		// Initial fill from the database, before any refresh has run.
		List<MemberBean> focusList = CzingDBDAO.loadFollowersByPage(pageSize, 0, "0");
		names.addAll(focusList);
		freshUI();
		// Only shows the empty label; hiding it happens in the CONTRACT_GET handler.
		if (names.size()  <= 0) {
			mNoData.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		UserBean userBean = EleduApplication.getInstance().getUserBean();
		// The task for the signed-in account runs on the shared pool rather than on the UI thread.
		ThreadPoolManager.getInstance().addAsyncTask(new CloudServiceRunnable(this, userBean.getAccount()));
	}
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		return false;
	}
}
