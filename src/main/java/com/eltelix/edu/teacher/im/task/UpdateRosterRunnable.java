/*
 * Applies one roster change for a contact on the XMPP server through CzingContactsManager and
 * mirrors it into the local friends and recent tables. The operate code picks the action: 0 or 3
 * add, -1 delete, 1 rename, 2 move to another group; any other value does nothing. The server call
 * always comes first, and the database is touched only when it reports success. Delete, rename and
 * group change end in a toast and, on success, a CONTRACT_FRIENDS_GET event; add posts that event
 * on success and shows no toast.
 */
package com.eltelix.edu.teacher.im.task;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.im.manager.CzingContactsManager;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.model.MemberBean;
import com.eltelix.edu.teacher.model.UserBean;

import de.greenrobot.event.EventBus;

public class UpdateRosterRunnable implements Runnable {
	String TAG=UpdateRosterRunnable.class.getSimpleName();
	private Context mContext;
	private MemberBean bean;
	private EventBus eventBus;
	private int operate;
	/**
	 * The group the contact is leaving; it is used only by operate 2, where bean.getTroopName() is
	 * the group it joins.
	 */
	private String oldTroopName;
	
	public UpdateRosterRunnable(Context context,MemberBean mBean,String mOldTroopName,int mOperate){
		this.mContext=context;
		this.bean=mBean;
		this.operate=mOperate;
		this.oldTroopName=mOldTroopName;
		eventBus=EventBus.getDefault();
	}
	
	
	/**
	 * result 0 (done) has the contacts tab reload the friends; the user is told either way.
	 */
	private void sendAddFriendResultBroadcast(int result,String account,String nickName,int type){
		if(result==0){
			eventBus.post(ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET);
		}
		final int text = result==0 ? R.string.contract_friend_update_success : R.string.contract_friend_update_fail;
		// The toast is posted to the main looper because run() may execute on a thread without
		// one.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
    public void run() {
		// Every exception, including a failed cast or a server error, is swallowed, so a failure
		// in any branch ends silently with no event or toast.
		try{
			Log.v(TAG,"operate:"+operate);
			String account = bean.getAccount();
	        String nickName = bean.getuName();
			if(operate==0||operate==3){
				// The cast assumes the application context is EleduApplication; it supplies the
				// user's own name sent with the add request.
				UserBean userBean = ((EleduApplication) mContext.getApplicationContext()).getUserBean();
				String myNick = userBean.getUserName();
				boolean isSuccess = CzingContactsManager.getInstance().addUser(account+"@"+ImCommonConstants.XMPP_DOMAIN, nickName, myNick);
				Log.v(TAG,"add friendaccount:"+account+",nickName:"+nickName+",myNick:"+myNick);
				if(isSuccess){
					MemberBean memberBean = CzingDBDAO.queryMemberById(account+"@"+ImCommonConstants.XMPP_DOMAIN);
					// A row is inserted only when none exists for the JID, so re-adding an
					// existing friend leaves its stored nickname, group and avatar unchanged.
					if (memberBean == null) {
						ContentValues contentValues = new ContentValues();
						// New friends start in a group stored as the literal text "null", not SQL
						// NULL.
						String groupString = "null";
						contentValues.put(DataBaseHelper.friendsCloums.account, account+"@"+ImCommonConstants.XMPP_DOMAIN);
						contentValues.put(DataBaseHelper.friendsCloums.nickName, nickName);
						contentValues.put(DataBaseHelper.friendsCloums.troopName, groupString);
						if (bean.getAvatar() != null) {
							contentValues.put(DataBaseHelper.friendsCloums.image,bean.getAvatar());
						} else {
							contentValues.put(DataBaseHelper.friendsCloums.image,EduURLConstant.DEFAULT_AVATAR_URL);
						}
						contentValues.put(DataBaseHelper.friendsCloums.ftype,"1");
						CzingDBDAO.insert("friends", contentValues);
					}
					eventBus.post(ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET);
				}
			}else if(operate==-1){
				Log.v(TAG,"delete friendaccount,nickName:"+account+","+nickName);
				// Starts at -1 so any failure shows the fail toast; it is set to 0 only after the
				// server confirms.
				int result=-1;
				boolean isSuccess = CzingContactsManager.getInstance().removeUser(account+"@"+ImCommonConstants.XMPP_DOMAIN);
				if(isSuccess){
					result=0;
					String friWhereClause = DataBaseHelper.friendsCloums.account + "=?";
					String[] whereArgs = new String[]{account+"@"+ImCommonConstants.XMPP_DOMAIN};
					CzingDBDAO.delete("friends", friWhereClause, whereArgs);
					String recWhereClause = DataBaseHelper.recentCloums.fromId + "=?";
					// Recent conversations from that contact are removed too, matched by fromId
					// against the same JID.
					CzingDBDAO.delete("recent", recWhereClause, whereArgs);
				}
				sendAddFriendResultBroadcast(result,account,nickName,operate);
			}else if(operate==1){
				int result=-1;
				boolean isSuccess = CzingContactsManager.getInstance().changeNick(account+"@"+ImCommonConstants.XMPP_DOMAIN, nickName);
				if(isSuccess){
					result=0;
					ContentValues values = new ContentValues();
					values.put(DataBaseHelper.friendsCloums.nickName, nickName);
					String whereClause = DataBaseHelper.friendsCloums.account + "=?";
					String[] whereArgs = new String[]{account+"@"+ImCommonConstants.XMPP_DOMAIN};
					CzingDBDAO.update("friends", values, whereClause, whereArgs);
					
					ContentValues rvalues = new ContentValues();
					rvalues.put(DataBaseHelper.recentCloums.name, nickName);
					String rwhereClause = DataBaseHelper.recentCloums.fromId + "=?";
					// Recent rows from this contact take the new nickname as their display name.
					CzingDBDAO.update("recent", rvalues, rwhereClause, whereArgs);
				}
				sendAddFriendResultBroadcast(result,account,nickName,operate);
			}else if(operate==2){
				int result=-1;
				// Unlike the other branches, account is passed without the domain suffix; the
				// friends row is matched by its JID.
				boolean isSuccess =CzingContactsManager.getInstance().changeUserGroup(account, oldTroopName, bean.getTroopName(), false);
				Log.v(TAG,"friendTroopnameUpdate:"+isSuccess);
				if(isSuccess){
					result=0;
					ContentValues values = new ContentValues();
					values.put(DataBaseHelper.friendsCloums.troopName, bean.getTroopName());
					String whereClause = DataBaseHelper.friendsCloums.account + "=?";
					String[] whereArgs = new String[]{account+"@"+ImCommonConstants.XMPP_DOMAIN};
					// Only the local troopName changes; recent rows are left as they are.
					CzingDBDAO.update("friends", values, whereClause, whereArgs);
				}
				sendAddFriendResultBroadcast(result,account,nickName,operate);
			}
		}catch(Exception e){
		}
    }
}
