/*
 * Lists members loaded from the local database with CzingDBDAO.loadFollowersByPage and the
 * argument "1". It uses the tab_users layout with its own title and empty-list text. A pinyin
 * adapter groups the members and expands every group, and a side index bar jumps to a group while
 * a centred popup shows the touched letter. Pull-to-refresh queues a CloudServiceRunnable for the
 * signed-in account on ThreadPoolManager. A CONTRACT_GET command from EventBus reloads the list
 * and is the only place the spinner is stopped.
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

public class FansActivity extends BaseFragmentActivity implements View.OnClickListener,
BGARefreshLayout.BGARefreshLayoutDelegate {
	private static final String TAG = "AttentionActivity";
	private ExpandableListView eListView;
	/**
	 * One static popup serves every instance of this class. It is null whenever nothing is
	 * showing.
	 */
	public static PopupWindow popupWindow;
	private PinyinAdapter adapter;
	private AssortView assortView;
	private ImageButton mBack;
	private TextView mNoData;	
	private EventBus eventBus;
	private BGARefreshLayout mRefreshLayout;
	private TextView tvFocusTip;
	private TextView title;
	/**
	 * Combined with offset 0, only the first 100 rows are ever shown; there is no load-more.
	 */
	private int pageSize = 100;
	/**
	 * Members that MemberBean's equals and hashCode treat as equal are stored once.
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
			List<MemberBean> focusList = CzingDBDAO.loadFollowersByPage(pageSize, 0, "1");
			// A null result leaves the shown list untouched, while endRefreshing below
			// still stops the spinner.
			if(focusList !=null){
				// The set is emptied before refilling, so rows absent from the new result
				// disappear from the list.
				names.clear();
				names.addAll(focusList);
				// freshUI swaps in a new adapter, so the notifyDataSetChanged below reaches that
				// adapter.
				freshUI();
				if(names.size()  <= 0){
					mNoData.setVisibility(View.VISIBLE);
				}else{
					mNoData.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}				
			mRefreshLayout.endRefreshing();
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregisters the subscription made in onCreate.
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
		mNoData.setText(getString(R.string.contract_friend_fans_nodata));
		// The shared layout's title is replaced here with this screen's label.
		title =(TextView) findViewById(R.id.title);
		title.setText(getString(R.string.address_book_homeschool_label));
		eListView = (ExpandableListView) findViewById(R.id.elist);
		eListView.setDivider(null);
		assortView = (AssortView) findViewById(R.id.assort);
		// Initial load at offset 0 before any refresh.
		List<MemberBean> focusList = CzingDBDAO.loadFollowersByPage(pageSize, 0, "1");
		names.addAll(focusList);
		freshUI();
		// An empty first load shows the label; a later non-empty CONTRACT_GET reload hides it
		// again.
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
	private void freshUI(){
		// Each call replaces the adapter and opens every group. For groups A, B and C, expandGroup
		// runs on 0, 1 and 2.
		adapter = new PinyinAdapter(this, names, false);
		eListView.setAdapter(adapter);
		int length = adapter.getGroupCount();
		for(int i = 0 ; i < length ; i++){
			eListView.expandGroup(i);
		}
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			// Inflated once when the listener is created and reused for each index touch.
			View layoutView = LayoutInflater.from(FansActivity.this).inflate(
					R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);

			public void onTouchAssortListener(String str) {
				// -1 means the touched letter has no group, so the selection is not moved.
				int index = adapter.getAssort().getHashList().indexOfKey(str);
				System.out.println("#####" + index);
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}
				// The first touch creates and shows a 200 by 200 popup at the window centre.
				// Further touches only change the text.
				if (popupWindow != null) {
					text.setText(str);
				} else {
					popupWindow = new PopupWindow(layoutView, 200, 200, false);
					popupWindow.showAtLocation(FansActivity.this
							.getWindow().getDecorView(), Gravity.CENTER, 0,
							0);
				}
				Log.d(TAG, "-----------------str---------------=" + str);
				text.setText(str);
			}

			// Releasing the index bar dismisses the popup and nulls the field for the next touch.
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
		// A popup still showing when the screen stops is dismissed and cleared.
		if(popupWindow != null)
			popupWindow.dismiss();
		popupWindow = null;
	}
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		UserBean userBean = EleduApplication.getInstance().getUserBean();
		// The signed-in account comes from the application, and the task runs on the pool off the
		// UI thread.
		ThreadPoolManager.getInstance().addAsyncTask(new CloudServiceRunnable(this, userBean.getAccount()));
	}
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// No load-more is started.
		return false;
	}

}
