/*
 * Lets the user name a new label for a set of members passed in through the intent extra
 * "memberBeans", shows those members in a grid, and sends the label name with the list to an
 * AddGroupRunnable on a background pool. The screen then waits on the default EventBus:
 * GROUP_ADD_FAIL hides the progress dialog and shows an error, GROUP_ADD_SUCCESS only re-posts
 * UPDATECONTRACT, and CONTRACT_FRIENDS_GET hides the dialog, shows success and returns to
 * FriendLabelActivity. The grid adapter reads the same memberBeans list that the submit step
 * sends.
 */
package com.eltelix.edu.teacher.im;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.task.AddGroupRunnable;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendLabelSaveActivity extends BaseFragmentActivity implements View.OnClickListener{
	private static final String TAG = FriendLabelSaveActivity.class.getSimpleName();
	//EventBus
	private EventBus eventBus;
	private ImageLoadingListener listener;
	/**
	 * Avatar options: scale each image to fill the target view exactly and keep decoded images in
	 * the memory cache.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).build();
	
	private ImageButton mBack;
	private Button mMore;
	private GridView mGridView;
	private GridViewAdapter mAdapter;
	private EditText mLabelName;
	//Group Member List
	private List<MemberBean> memberBeans;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens here and onDestroy undoes it, so onEventMainThread is called only
		// while this instance is alive.
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		setContentView(R.layout.activity_contract_friend_save);
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}
	/**
	 * Called on the main thread for each IM_COMMANDS posted on the bus. The progress dialog shown
	 * on submit stays up after GROUP_ADD_SUCCESS; only GROUP_ADD_FAIL or CONTRACT_FRIENDS_GET
	 * dismiss it. Other commands are ignored.
	 */
	public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
		Log.i(TAG, "--------------commands--------------" + commands);
		switch (commands) {
		case GROUP_ADD_SUCCESS :
			EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATECONTRACT);
			break;
		case GROUP_ADD_FAIL :
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(FriendLabelSaveActivity.this, getString(R.string.contract_group_add_fail), Toast.LENGTH_LONG).show();
			break;
		case CONTRACT_FRIENDS_GET :
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(FriendLabelSaveActivity.this, getString(R.string.contract_group_add_success), Toast.LENGTH_LONG).show();
			Intent intent = new Intent(FriendLabelSaveActivity.this,FriendLabelActivity.class);
			// With CLEAR_TOP, an existing FriendLabelActivity in the back stack is brought forward
			// and the activities above it, this one included, are finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		break;
		default :

		}

	}
	private void initView() {
		// The list is created before the extra is read, so the adapter never sees null; a missing
		// or empty extra leaves the grid empty.
		memberBeans = new ArrayList<MemberBean>();
		mBack = (ImageButton)findViewById(R.id.back);
		mMore = (Button)findViewById(R.id.more);
		mBack.setOnClickListener(this);
		mMore.setOnClickListener(this);
		mGridView = (GridView)findViewById(R.id.contract_friends_save_member_gridview);
		List<MemberBean> result = (List<MemberBean>) getIntent().getSerializableExtra("memberBeans");
		if (result != null && result.size() > 0) {
			memberBeans.addAll(result);
		}
		for (MemberBean memberBean : memberBeans) {
			io.vov.vitamio.utils.Log.d(TAG, "--------------------------member=" + memberBean.getuName());
		}
		mAdapter = new GridViewAdapter(FriendLabelSaveActivity.this);
		mGridView.setAdapter(mAdapter);
		mLabelName = (EditText)findViewById(R.id.contract_friends_save_member);
		progressDialog = new ProgressDialog(FriendLabelSaveActivity.this);
		progressDialog.setMessage("正在处理中...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back :
			finish();
			break;
		case R.id.more:
			// The name is trimmed, so input made only of spaces counts as empty and stops here
			// with a prompt instead of submitting.
			String labelName = mLabelName.getText().toString().trim();
			if (StringUtils.isEmptyOrNull(labelName)) {
				Toast.makeText(FriendLabelSaveActivity.this, getString(R.string.contract_friend_group_labelname), Toast.LENGTH_LONG).show();
				break;
			}
			for (MemberBean memberBean : memberBeans) {
				io.vov.vitamio.utils.Log.d(TAG, "----------------------memberBean=" + memberBean);
			}
			progressDialog.show();
			// The task gets this activity's own member list and the trimmed name; nothing comes
			// back here, and the screen moves on only through the bus events handled above.
			ThreadPoolManager.getInstance().addSingleAsyncTask(
					new AddGroupRunnable(
							memberBeans,
							labelName));
			break;
		default :

		}
		
	}
	class GridViewAdapter extends BaseAdapter {
		private Context mContext;
		public GridViewAdapter(Context context) {
			mContext = context;
		}
		@Override
		public int getCount() {
			return memberBeans.size();
		}
		@Override
		public Object getItem(int position) {
			return memberBeans.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder cHolder = null;
			// Recycled views reuse the holder kept in their tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {
				cHolder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.contract_friend_save_item, parent, false);
				cHolder.ivHead = (ImageView)convertView
						.findViewById(R.id.contract_child_img);
				cHolder.tvName = (TextView) convertView
						.findViewById(R.id.contract_child_name);
				convertView.setTag(cHolder);
			} else {
				cHolder = (ViewHolder) convertView.getTag();
			}

			// Shows the user name when set; otherwise the account cut at the first "@", so
			// "abc@host" is shown as "abc".
			MemberBean mb = memberBeans.get(position);
			String uName = mb.getuName();
			String account = mb.getAccount();
			if(account.contains("@")) {
				account = account.split("@")[0];
			}
			cHolder.tvName.setText(StringUtils.isEmptyOrNull(uName) ? account : uName);
			BitmapUtils.displayImage2Circle(cHolder.ivHead, mb.getAvatar(), listener, options);
			return convertView;
		}
		private final class ViewHolder {
			public ImageView ivHead;
			public TextView tvName;
		}
	}
}
