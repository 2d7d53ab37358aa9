/*
 * Shows the label list: it hands contractMap to a ContractRunnable queued on ThreadPoolManager and
 * animates a circular progress indicator while waiting. When a CONTRACT_UPDATE_UI command arrives
 * on EventBus, it turns each map entry into a "key(count)" row in mNames, which the inner adapter
 * reads directly. Tapping a row recovers the key and opens FriendLabelEditActivity with that
 * label's members, and the more button opens FriendLabelCreateActivity. EventBus registration from
 * onCreate is undone in onDestroy, which also cancels the progress timer.
 */
package com.eltelix.edu.teacher.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.task.ContractRunnable;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 标签列表
 */
public class FriendLabelActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = FriendLabelActivity.class.getSimpleName();
	private ImageButton mBack;
	private Button mCreate;

	private FriendGroupAdapter mAdapter;
	private ListView mListView;
	private TextView mNoData;

	/**
	 * TreeMap keeps labels sorted by key, so rows appear in key order; the same instance is given
	 * to the background task and later read on the main thread.
	 */
	private Map<String, List<MemberBean>> contractMap = new TreeMap<String, List<MemberBean>>();
	private EventBus eventBus;
	private List<String> mNames;
	private Set<String> mNamesTemp;

	private LinearLayout mLoading;
	private CircleProgress mCircleProgress;
	private int progress;
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; each message 1 advances the indicator by one, and at 99 the timer task is cancelled,
	 * so from a start of 0 it stops after about 99 ticks of 30 ms, roughly three seconds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progress = mCircleProgress.getProgress();
				if (progress == 99) {
					timerTask.cancel();
				}else{
					progress+=1;
					mCircleProgress.setProgress(progress);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_friend_group);

		eventBus = EventBus.getDefault();
		eventBus.register(this);

		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		eventBus.unregister(this);
	}

	/**
	 * EventBus calls this on the main thread; only CONTRACT_UPDATE_UI is acted on, and for it the
	 * loading overlay is hidden whether or not any rows result.
	 */
	public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
		Log.i(TAG, "--------------commands--------------" + commands);
		switch (commands) {
		case CONTRACT_UPDATE_UI:
			if (contractMap != null) {
				StringBuilder sb = new StringBuilder();
				Iterator<Map.Entry<String, List<MemberBean>>> iter = contractMap.entrySet().iterator();
				if (iter.hasNext()) {
					mNames.clear();
					while (iter.hasNext()) {
						sb.setLength(0);
						Map.Entry<String, List<MemberBean>> entry = iter.next();
						Object key = entry.getKey();
						List<MemberBean> val = entry.getValue();

						// Builds the row text, e.g. key "Family" with 3 members gives "Family(3)";
						// sb is reset for each entry so text does not carry over.
						sb.append(key.toString()).append("(").append(val.size()).append(")");

						// An entry whose key is the string "null" is skipped and never shown as a
						// row.
						if (!"null".equals(key)) {
							mNames.add(sb.toString());
						}
						
					}
				}
				// The empty-state text shows exactly when no row survives the filter.
				if (mNames.size()>0) {
					mNoData.setVisibility(View.GONE);
				}else{
					mNoData.setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();
			}

			if (mLoading!=null) {
				mLoading.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private void initView() {

		mNames = new ArrayList<String>();
		mNamesTemp = new HashSet<String>();

		mBack = (ImageButton) findViewById(R.id.back);
		mCreate = (Button) findViewById(R.id.more);
		mBack.setOnClickListener(this);
		mCreate.setOnClickListener(this);
		mNoData = (TextView) findViewById(R.id.contract_friends_nodata);
		mNoData.setText(getString(R.string.contract_friend_label_nodata));

		mListView = (ListView) findViewById(R.id.contract_friends_group_listview);
		mAdapter = new FriendGroupAdapter(this);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FriendLabelActivity.this,FriendLabelEditActivity.class);
				// Reverses the "key(count)" row format by cutting at the last '(' to get back the
				// map key.
				String key = mNames.get(position).substring(0, mNames.get(position).lastIndexOf("("));
				// The member list goes under "memberBeans" and the recovered name under
				// "lableName"; the cast relies on the map's list being serializable.
				intent.putExtra("memberBeans", (Serializable)contractMap.get(key));
				intent.putExtra("lableName", key);
				startActivity(intent);
			}
		});

		mLoading = (LinearLayout) findViewById(R.id.openclass_ll_loading);
		mLoading.setVisibility(View.VISIBLE);
		mCircleProgress = (CircleProgress) findViewById(R.id.circle_progress);
		
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		};
		timer = new Timer();
		// Delay 0 and period 30 ms, so the first tick is immediate; the task only posts to handler
		// because it runs on the Timer's own thread, not the UI thread.
		timer.schedule(timerTask, 0,30);
		
		// contractMap is handed to the task, and this screen reads it back only when the update
		// command arrives.
		ThreadPoolManager.getInstance().addSingleAsyncTask(new ContractRunnable(contractMap, 1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.more:
			Intent intent = new Intent(this,FriendLabelCreateActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Backed by the activity's mNames list; getView recycles convertView and keeps its TextView in
	 * a ViewHolder tag so findViewById runs once per row view, and positions double as item ids.
	 */
	class FriendGroupAdapter extends BaseAdapter {
		private Context mContext;

		public FriendGroupAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mNames.size();
		}

		@Override
		public Object getItem(int position) {
			return mNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_group_all_item, parent, false);

				viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvName.setText(mNames.get(position));

			return convertView;
		}

		private final class ViewHolder {
			public TextView tvName;
		}
	}
}
