/*
 * Lists incoming friend-request records and lets the user accept or reject pending ones over an
 * XMPP connection. getView reuses rows through a ViewHolder and draws the avatar, name and
 * account. It then sets the agree/reject buttons and the result label from the record's type
 * string: subscribe shows the buttons, subscribed shows 已同意 and unsubscribe shows 已拒绝. Accepting
 * sends a subscribed presence at once. Rejecting first asks for confirmation in a MaterialDialog
 * and then sends unsubscribe. Each path then queues a NewFriendRunnable on ThreadPoolManager.
 */
package com.eltelix.edu.teacher.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.im.manager.CzingConnectionManager;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.task.NewFriendRunnable;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.model.NewFriendBean;

import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class NewFriendAdapter extends BaseAdapter{
	
	private List<NewFriendBean> newFriendBeanList; 
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared by every row: images are stretched to the view's exact size and cached in memory, and
	 * the options are passed to BitmapUtils for avatars that have a URL.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheInMemory(true).build();
    private ImageLoadingListener listener;
    
    public NewFriendAdapter(List<NewFriendBean> newFriendBeanList,Context con) {
    	this.context=con;
		this.newFriendBeanList=newFriendBeanList;
		inflater = LayoutInflater.from(con);
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read directly.
		return newFriendBeanList.size();
	}

	@Override
	public NewFriendBean getItem(int position) {
		return newFriendBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Fetched before the row is bound and declared final so the click listeners below capture
		// this position's record.
		final NewFriendBean nb = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.newfriend_item, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView
					.findViewById(R.id.main_tab_message_head_iv);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.main_tab_message_name_tv);
			holder.tvAccount = (TextView) convertView
					.findViewById(R.id.main_tab_message_msg_tv);
			holder.tvDispose = (TextView) convertView
                    .findViewById(R.id.dispose);
			holder.agree = (Button) convertView
            .findViewById(R.id.agree);
            holder.reject = (Button) convertView
             .findViewById(R.id.reject);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// A record with no avatar URL gets mine_head, decoded from resources on each bind and
		// passed through BitmapUtils.getRoundedCornerBitmap.
		if (nb.getAvatar() != null) {
			
			BitmapUtils.displayImage2Circle(holder.ivHead, nb.getAvatar(),
					listener, options);
		} else {
		    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.mine_head);
		    holder.ivHead.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap));
		}
		
		holder.tvName
        .setText(nb.getNickName());

		holder.tvAccount
				.setText(nb
						.getAccount());
		
		// 只有待处理的好友请求显示同意/拒绝按钮
		if (!nb.getType().equals("subscribe")) {
            // Any type other than subscribe hides both buttons; the result label is set by the
            // checks that follow.
            holder.agree.setVisibility(View.GONE);
            holder.reject.setVisibility(View.GONE);
		} else {
            holder.agree.setVisibility(View.VISIBLE);
            holder.reject.setVisibility(View.VISIBLE);
            // A pending request shows the buttons and no result label, since subscribe matches
            // neither of the checks below.
            holder.tvDispose.setVisibility(View.GONE);
		}
		// 显示处理结果
		if(nb.getType().equals("subscribed")){
		    holder.tvDispose.setVisibility(View.VISIBLE);
			holder.tvDispose.setText("已同意");
		} else if(nb.getType().equals("unsubscribe")){
		    holder.tvDispose.setVisibility(View.VISIBLE);
		    holder.tvDispose.setText("已拒绝");
		}
		
		// Listeners are set again on every bind so a recycled row acts on the record it now shows,
		// not the one it was first inflated for.
		holder.agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The queued bean carries only the uid and the new type. It is queued only after
				// the stanza is sent, so the local update is skipped if sending fails.
				NewFriendBean n = new NewFriendBean();
				n.setUid(nb.getUid());
				n.setType("subscribed");
				try {
					XMPPConnection connection = CzingConnectionManager.getInstance()
							.getConnection();
					// The presence is addressed to the record's uid and sent from the logged-in
					// user of the current connection.
					Presence presence = new Presence(
							Presence.Type.subscribed);
					presence.setTo(nb.getUid());
					presence.setFrom(connection.getUser());
					Log.i("presence1====agree:", presence.toString());
					connection.sendStanza(presence);
					ThreadPoolManager.getInstance().addAsyncTask(
						new NewFriendRunnable(n,false));
				} catch (SmackException.NotConnectedException e) {
					// When the connection is down, sendStanza throws NotConnectedException and the
					// user sees a short retry toast.
					e.printStackTrace();
					Toast.makeText(context, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		holder.reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// The dialog body is the service_dialog layout, with its text view reused to show the
			// reject-friend tip.
			View view = View.inflate(context, R.layout.service_dialog, null);
			TextView tv = (TextView) view.findViewById(R.id.vedio_comment_question_content);
			tv.setText(context.getString(R.string.reject_friend_tip));
			// Only the positive button acts; cancel just closes the dialog and sends no presence.
			new MaterialDialog.Builder(context)
					.title(context.getString(R.string.prompt))
					.positiveText(context.getString(R.string.confirm))
					.negativeText(context.getString(R.string.cancel))
					.negativeColor(context.getResources().getColor(R.color.openclass_condition_font))
					.customView(view, false)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
						// Mirrors agree: send an unsubscribe presence to the requester, then
						// queue the local "unsubscribe" update.
						NewFriendBean n = new NewFriendBean();
						n.setUid(nb.getUid());
						n.setType("unsubscribe");
						try {
							XMPPConnection connection = CzingConnectionManager
									.getInstance().getConnection();
							Presence presence = new Presence(Presence.Type.unsubscribe);
							presence.setTo(nb.getUid());
							presence.setFrom(connection.getUser());
							Log.i("presence1====reject:", presence.toString());
							connection.sendStanza(presence);
							ThreadPoolManager.getInstance().addAsyncTask(
								new NewFriendRunnable(n,false));
						} catch (SmackException.NotConnectedException e) {
							// Same failure handling as agree: nothing is queued and a retry toast
							// is shown.
							e.printStackTrace();
							Toast.makeText(context, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
						}
					}).show();
			}
		});
		return convertView;
	}
	/**
	 * Holds one row's views so getView skips findViewById on recycled rows.
	 */
	private final class ViewHolder {
		public TextView tvName;
		public ImageView ivHead;
		public TextView tvAccount;
		public TextView tvDispose;
		public Button agree,reject;

	}
}
