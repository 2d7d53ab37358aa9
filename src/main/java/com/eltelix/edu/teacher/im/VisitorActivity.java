/*
 * Shows a member list read through CzingDBDAO as an expandable list grouped by PinyinAdapter, with
 * an index bar that jumps to a group and a pull-to-refresh header. The list is loaded once in
 * initView and reloaded whenever an IM_COMMANDS.CONTRACT_GET event arrives through the default
 * EventBus on the main thread, which also ends the refresh animation. Pulling to refresh only
 * queues a CloudServiceRunnable for the current account. The activity registers with the bus in
 * onCreate and unregisters in onDestroy.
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

/**
 * 访问者管理
 */
public class VisitorActivity extends BaseFragmentActivity implements View.OnClickListener,
		BGARefreshLayout.BGARefreshLayoutDelegate {
	private static final String TAG = "AttentionActivity";
	private ImageButton mBack;
	private TextView mNoData;
	private TextView title;
	private ExpandableListView eListView;
	private AssortView assortView;
	private PinyinAdapter adapter;
	private EventBus eventBus;
	private TextView tvFollowerTip;
	/**
	 * Static, so one index popup is shared by every instance of this activity; it is created on
	 * the first index touch and dismissed and nulled on release and in onStop.
	 */
	public static PopupWindow popupWindow;
	private BGARefreshLayout mRefreshLayout;
	/**
	 * Row count passed to loadFollowersByPage both at start-up and on each reload.
	 */
	private int pageSize = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_users);
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		initView();
	}

	/**
	 * Collection given to PinyinAdapter in freshUI; reloads clear and refill it in place and call
	 * notifyDataSetChanged instead of building a new adapter.
	 */
	private Set<MemberBean> names = new HashSet<MemberBean>();

	public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {

		Log.i(TAG, "--------------commands--------------" + commands);

		switch (commands) {
		case CONTRACT_GET:
			List<MemberBean> focusList = CzingDBDAO.loadFollowersByPage(pageSize, 0, "2");
			// A null result leaves the previous list and the no-data label as they were.
			if (focusList != null) {
				names.clear();
				names.addAll(focusList);

				// An empty but non-null result shows the no-data label; any rows hide it again.
				if (names.size() <= 0) {
					mNoData.setVisibility(View.VISIBLE);
				} else {
					mNoData.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
			// Runs whether or not rows were found, so a pull-to-refresh stops once this event
			// arrives.
			mRefreshLayout.endRefreshing();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}

	private void initView() {
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.contract_refresh);
		mRefreshLayout.setDelegate(this);
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(
				EleduApplication.getInstance(), true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		mRefreshLayout.setIsShowLoadingMoreView(false);
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.address_book_class_label));
		mNoData = (TextView) findViewById(R.id.contract_friends_nodata);
		mNoData.setText(getString(R.string.contract_friend_visitor_nodata));
		eListView = (ExpandableListView) findViewById(R.id.elist);
		eListView.setDivider(null);
		assortView = (AssortView) findViewById(R.id.assort);
		List<MemberBean> focusList = CzingDBDAO.loadFollowersByPage(pageSize, 0, "2");
		names.addAll(focusList);
		// freshUI has to run after names is filled, since it builds the adapter and expands groups
		// from the current contents.
		freshUI();

		if (names.size() <= 0) {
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

	private void freshUI() {

		adapter = new PinyinAdapter(this, names, false);
		eListView.setAdapter(adapter);
		// Expands every group present at the moment the adapter is built.
		int length = adapter.getGroupCount();
		for (int i = 0; i < length; i++) {
			eListView.expandGroup(i);
		}
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			// The popup layout is inflated once per listener, so the same TextView is reused for
			// every letter shown.
			View layoutView = LayoutInflater.from(VisitorActivity.this).inflate(
					R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);

			public void onTouchAssortListener(String str) {
				// Looks up the touched index letter among the adapter's group keys; -1 means no
				// group for it, and the selection is left as it was.
				int index = adapter.getAssort().getHashList().indexOfKey(str);
				System.out.println("#####" + index);
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}
				if (popupWindow != null) {
					text.setText(str);
				} else {
					// The first touch creates a non-focusable 200 by 200 pixel popup centred on
					// the window; later touches only change its text.
					popupWindow = new PopupWindow(layoutView, 200, 200, false);
					popupWindow.showAtLocation(VisitorActivity.this.getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
				}
				Log.d(TAG, "-----------------str---------------=" + str);
				text.setText(str);
			}

			// Releasing the finger dismisses the popup and clears the static field, so the next
			// touch creates a fresh one.
			public void onTouchAssortUP() {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				popupWindow = null;
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		popupWindow = null;
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// The refresh work runs in the thread pool for the current account; endRefreshing is
		// called only from onEventMainThread.
		UserBean bean = EleduApplication.getInstance().getUserBean();
		ThreadPoolManager.getInstance().addAsyncTask(
				new CloudServiceRunnable(VisitorActivity.this, bean.getAccount()));
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Returning false declines load-more, matching setIsShowLoadingMoreView(false) in
		// initView.
		return false;
	}
}
