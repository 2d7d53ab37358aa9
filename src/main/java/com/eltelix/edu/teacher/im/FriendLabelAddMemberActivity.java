/*
 * Lets the user pick members to add to a label: contractMap is handed to a ContractRunnable on
 * ThreadPoolManager while a circular indicator animates. When CONTRACT_UPDATE_UI arrives, every
 * member of every map entry is flattened into names and shown in an expandable, letter-indexed
 * list through FriendGroupAddMemberAdapter, together with labelMemberBeans taken from the incoming
 * intent. The adapter reports picks through addImageView and deleteImageView, which keep
 * memberBeans and a strip of avatar views in step. The more button returns memberBeans as the
 * activity result.
 */
package com.eltelix.edu.teacher.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.expandablea.ssortview.AssortView;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.adapter.FriendGroupAddMemberAdapter;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.task.ContractRunnable;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.main.util.ScreenUtil;
import com.eltelix.edu.teacher.main.util.StringUtils;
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

public class FriendLabelAddMemberActivity extends BaseFragmentActivity implements View.OnClickListener,FriendGroupAddMemberAdapter.UpdateUICallBack{
	private static final String TAG=FriendLabelAddMemberActivity.class.getSimpleName();
	private FriendGroupAddMemberAdapter adapter;
	private ImageButton mBack;
	private Button mCreate;
	private TextView mNoData;
	private ExpandableListView eListView;
	private AssortView assortView;
	private LinearLayout mLoading;
	private CircleProgress mCircleProgress;
	private int progress;
	private TimerTask timerTask;
	private Timer timer;
	
    /**
     * Shared with the background task and read only after the update command arrives.
     */
    private Map<String, List<MemberBean>> contractMap = new TreeMap<String, List<MemberBean>>();
    private EventBus eventBus;
    /**
     * Flattened members shown by the adapter; because this is a HashSet, whether a member listed
     * under several keys shows once depends on MemberBean's equals and hashCode.
     */
    private Set<MemberBean> names =new HashSet<MemberBean>();
    
    /**
     * Members currently picked, in pick order; this list is what gets returned as the result.
     */
    private List<MemberBean> memberBeans;
    /**
     * Members passed in by the caller under "memberBeans", handed to the adapter alongside names.
     */
    private List<MemberBean> labelMemberBeans;
    private LinearLayout linearLayout;
    
    private ImageLoadingListener listener;
    private DisplayImageOptions options=new DisplayImageOptions.Builder()
	  			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true)
				.build();
    
    /**
     * Runs on the main thread; it bumps the indicator by one per timer tick and cancels the timer
     * task once it reads 99.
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
        setContentView(R.layout.activity_contract_friend_group_create);
        
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        
        // initView must run first because it creates labelMemberBeans, which initValue fills.
        initView();
        
        initValue();
        
    }


	private void initValue() {
		// A null or empty extra leaves labelMemberBeans empty.
		List<MemberBean> beans = (List<MemberBean>) getIntent().getSerializableExtra("memberBeans");
		if (beans!=null&&beans.size()>0) {
			labelMemberBeans.addAll(beans);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		eventBus.unregister(this);
	}
	
	PopupWindow popupWindow;
	private void initView() {
		memberBeans = new ArrayList<MemberBean>();
		labelMemberBeans = new ArrayList<MemberBean>();
		mBack = (ImageButton) findViewById(R.id.back);
		mCreate = (Button) findViewById(R.id.more);
		mBack.setOnClickListener(this);
		mCreate.setOnClickListener(this);
		mNoData = (TextView) findViewById(R.id.contract_friends_nodata);
		mNoData.setText(getString(R.string.contract_friend_nodata));
		eListView = (ExpandableListView) findViewById(R.id.elist);
		assortView = (AssortView) findViewById(R.id.assort);
		mLoading = (LinearLayout) findViewById(R.id.openclass_ll_loading);
		mLoading.setVisibility(View.VISIBLE);
		mCircleProgress = (CircleProgress) findViewById(R.id.circle_progress);
		linearLayout = (LinearLayout) findViewById(R.id.friend_add_count);
		
		ThreadPoolManager.getInstance().addSingleAsyncTask(new ContractRunnable(contractMap, 1));
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 0, 30);
	}
    
    /**
     * EventBus calls this on the main thread; freshUI rebuilds the list, and the loading overlay
     * is hidden for the update command either way.
     */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands){
		Log.i(TAG, "--------------commands--------------"+commands);
		switch (commands) {
		case CONTRACT_UPDATE_UI:
			if(contractMap!=null){
				freshUI();
				if (names.size()>0) {
					mNoData.setVisibility(View.GONE);
				}else{
					mNoData.setVisibility(View.VISIBLE);
				}
			}
			
			if(mLoading!=null){
				mLoading.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private void freshUI() {
		iteratorMap();
		// A new adapter is built on every update, and all groups are then expanded so members show
		// without tapping group headers.
		adapter = new FriendGroupAddMemberAdapter(this,names,labelMemberBeans);
		adapter.setUpdateUICallBack(this);
		eListView.setAdapter(adapter);
		
		int length = adapter.getGroupCount();
		for(int i =0; i<length;i++)
			eListView.expandGroup(i);
		
		// Touching the letter bar jumps to that letter's group and shows the letter in a small
		// centered popup; lifting the finger dismisses it.
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			// Inflated once per listener, so every popup this listener creates reuses the same
			// view.
			View layoutView = LayoutInflater.from(FriendLabelAddMemberActivity.this).inflate(R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);
			@Override
			public void onTouchAssortListener(String str) {
				int index = adapter.getAssort().getHashList().indexOfKey(str);
				System.out.println("#####"+index);
				// An index of -1 leaves the current selection unchanged.
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}
				if (popupWindow != null) {
					text.setText(str);
				} else {
					// The popup is 200 by 200 pixels, not focusable, and centered on the window's
					// decor view; later touches only update its text until it is dismissed.
					popupWindow = new PopupWindow(layoutView, 200, 200, false);
					// 显示在指定的位置
					popupWindow.showAtLocation(FriendLabelAddMemberActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}

				Log.d(TAG, "-----------------str---------------=" + str);
				text.setText(str);
				
			}

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
				// Cleared so the next touch creates and shows a new popup.
				popupWindow = null;
			}
		});
	}


	private void iteratorMap() {
		names.clear();
		Iterator<Map.Entry<String, List<MemberBean>>> iter = contractMap.entrySet().iterator();
		if (iter.hasNext()) {
			while (iter.hasNext()) {
				Map.Entry<String, List<MemberBean>> entry = iter.next();
					Object key = entry.getKey();
					List<MemberBean> val = entry.getValue();
					for (MemberBean bean : val) {
						// Fills a missing display name from the account, e.g. "alice@host" becomes
						// "alice"; the bean itself is changed, so the bean in the map keeps the
						// new name.
						if (StringUtils.isEmptyOrNull(bean.getuName())) {
							bean.setuName(bean.getAccount().split("@")[0]);
						}
						names.add(bean);
					}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.more:
			// With nothing picked, the user sees a hint and stays on the screen.
			if (memberBeans.size()<=0) {
				Toast.makeText(this, getString(R.string.contract_friend_group_member_selecter), Toast.LENGTH_LONG).show();
			}else{
				// Reuses the launching intent, so its other extras travel back with the result,
				// while memberBeans overwrites the incoming list.
				Intent intent = getIntent();
				intent.putExtra("memberBeans",(Serializable) memberBeans);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			break;
		
		default:
			break;
		}		
	}


	/**
	 * The adapter calls this when a member is picked: it records the member and adds a 35 dp round
	 * avatar, tagged with the bean, to the strip; tapping that avatar removes both the view and
	 * the pick.
	 */
	@Override
	public void addImageView(final MemberBean memberBean) {
		memberBeans.add(memberBean);
		ImageView imageView  = new ImageView(this);
		imageView.setTag(memberBean);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linearLayout.removeView(v);
				memberBeans.remove(memberBean);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(this, 35),ScreenUtil.dip2px(this, 35));
		// The left margin is in raw pixels, unlike the dip-converted size.
		params.leftMargin=10;
		BitmapUtils.displayImage2Circle(imageView, memberBean.getAvatar(), listener,options);
		linearLayout.addView(imageView, params);
		
	}


	@Override
	public void deleteImageView(MemberBean memberBean) {
		int childCount = linearLayout.getChildCount();
		
		for (int i =0;i<childCount;i++) {
			View view = linearLayout.getChildAt(i);
			if (view instanceof ImageView&&(view.getTag()==memberBean)) {
				linearLayout.removeViewAt(i);
				memberBeans.remove(memberBean);
			}
		}
	}
}
