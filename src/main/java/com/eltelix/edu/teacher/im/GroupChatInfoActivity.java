/*
 * Shows the settings of one group chat: its member grid, a row to clear the chat history, a link
 * to the group intro, and a row for the user's own nickname in the group. Members come from the
 * local database; only when none are stored are they fetched from the server, merged by uid in
 * memberMap and copied into memberList, the list the grid adapter shows. groupType, read from the
 * stored group and replaced by the server reply, decides whether the nickname row is visible.
 * Saving a nickname posts it to the server and, on success, writes it to the local member row and
 * reloads through getData.
 */
package com.eltelix.edu.teacher.im;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.im.adapter.GCMemberAdapter;
import com.eltelix.edu.teacher.im.manager.MsgClearManager;
import com.eltelix.edu.teacher.im.ui.MarqueeTextView;
import com.eltelix.edu.teacher.im.ui.NoScrollGridView;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.model.GroupMemberBean;
import com.eltelix.edu.teacher.model.GroupsBean;
import com.eltelix.edu.teacher.model.MemberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

public class GroupChatInfoActivity extends BaseFragmentActivity implements View.OnClickListener{

	private GCMemberAdapter memberAdapter;
	/**
	 * Both are read from the "GID" and "ACCOUNT" extras in getData; account selects the viewer's
	 * own member row and is matched against each fetched member to find their uid.
	 */
	private String gid, account;
	private List<GroupMemberBean> memberList;
	/**
	 * Server members keyed by uid, so a uid listed in several role arrays is kept once, the last
	 * array read winning.
	 */
	private HashMap<String, GroupMemberBean> memberMap;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_info);
		mContext = this;
		// initView must run first: getData fills memberList and memberAdapter and writes to the
		// nickname views that initView creates.
		initView();
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView(){
		findViewById(R.id.chat_title_more).setVisibility(View.GONE);
		findViewById(R.id.chat_title_info).setVisibility(View.GONE);
		findViewById(R.id.chat_title_back).setOnClickListener(this);

		findViewById(R.id.gc_info_clear_rl).setOnClickListener(this);
		findViewById(R.id.gc_info_intro_rl).setOnClickListener(this);
		groupNickName = (RelativeLayout) findViewById(R.id.gc_gnickname_rl);
		groupNickName.setOnClickListener(this);
		tvGroupNickName = (TextView)findViewById(R.id.gnick_name);

		memberList = new ArrayList<GroupMemberBean>();
		memberMap = new HashMap<String, GroupMemberBean>();
		memberAdapter = new GCMemberAdapter(memberList, mContext);
		NoScrollGridView mGridView = (NoScrollGridView)findViewById(R.id.gc_info_member_gv);
		mGridView.setAdapter(memberAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on a position equal to the list size is ignored; any other opens
				// AddFriendsActivity with only the member's account and isGroupChat, the
				// MemberBean built here serving just the log line.
				if(position != memberList.size()) {
					GroupMemberBean bean = memberList.get(position);
					MemberBean meBean = new MemberBean();
					meBean.setuName(bean.getNickName());
					meBean.setgNickName(bean.getgNickName());
					meBean.setAccount(bean.getAccount());
					meBean.setXid(bean.getAccount() + "@" + ImCommonConstants.XMPP_DOMAIN);
					meBean.setAvatar(bean.getAvatarSmall());
					meBean.setRealName(bean.getName());
					Log.i("GroupInfo",meBean+",id="+ bean.getAccount()+"@" + ImCommonConstants.XMPP_DOMAIN);
					Intent intent = new Intent(mContext, AddFriendsActivity.class);
					intent.putExtra("mAccount", meBean.getAccount());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isGroupChat", true);
					startActivity(intent);
				}
			}
		});
		String gcName = getIntent().getStringExtra("gcName");
		MarqueeTextView gcNameView = (MarqueeTextView)findViewById(R.id.chat_title_name);
		gcNameView.setText(gcName);
		toXid = getIntent().getStringExtra("toXid");
	}

	/**
	 * 当前会话的id(群id数字/个人账户) （前者为群会话，后者为个人会话）
	 */
	private String toXid;
	
	/**
	 * 0 makes the group nickname row visible; 7 selects the nested server reply layout in getData.
	 */
	private int groupType;
	private TextView tvGroupNickName;
	private RelativeLayout groupNickName;
	private GroupMemberBean me;
	/**
	 * Set only from the server member list; when it stays null, modifyGroupNickName falls back to
	 * the logged-in user's id.
	 */
	private String myUid;
	private void getData(){
		gid = getIntent().getStringExtra("GID");
		account = getIntent().getStringExtra("ACCOUNT");

		GroupsBean groupsBean = CzingDBDAO.queryGroupBeanById(gid);
		// An unknown group closes the screen; finish() does not return, hence the else branch.
		if (groupsBean == null) {
			finish();
		} else {
			// A non-numeric stored type leaves groupType unchanged, which is 0 on first load.
			try {
				Log.i("GroupInfo","groupType"+groupsBean.getType());
				groupType = Integer.valueOf(groupsBean.getType());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// The list is refilled from the database on every call, so the reload after a nickname
			// change shows the updated rows.
			if(memberList!=null) memberList.clear();
			memberList.addAll(CzingDBDAO.getGroupMemebersByGroupId(gid));
			Log.i("GroupInfo",memberList.size()+"");
			memberAdapter.notifyDataSetChanged();
			if (memberList.size() == 0) {
				EduApi.instance().fetchMyGroupMember(account, gid).subscribe(new Subscriber<JsonObject>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						Log.i("GroupChatInfoActivity",String.valueOf(e.getMessage()));
					}

					@Override
					public void onNext(JsonObject jsonObject) {
						if(jsonObject != null) {
							JsonObject object = jsonObject.getAsJsonObject("data");
							if(object != null) {
								// The server type replaces the stored one. Types other than 7
								// carry four arrays directly under data, tagged with roles "0" for
								// parent, "1" for teacher, "3" for data and "2" for child; type 7
								// nests only parent and child one level deeper, under data.data.
								groupType = object.get("type").getAsInt();
								if(groupType==0) {
									groupNickName.setVisibility(View.VISIBLE);
								}
								if(groupType!=7){
									JsonArray parent = object.getAsJsonArray("parent");
									addGroupByRole(parent,"0");
									JsonArray teacher = object.getAsJsonArray("teacher");
									addGroupByRole(teacher,"1");
									JsonArray data = object.getAsJsonArray("data");
									addGroupByRole(data,"3");
									JsonArray child = object.getAsJsonArray("child");
									addGroupByRole(child,"2");
								}else{
									JsonObject dataObject = object.getAsJsonObject("data");
									if(dataObject!=null){
										JsonArray parentArrary = dataObject.getAsJsonArray("parent");
										addGroupByRole(parentArrary,"0");
										JsonArray childArrary = dataObject.getAsJsonArray("child");
										addGroupByRole(childArrary,"2");
									}
								}

								// Rebuilt from the map, so the grid shows each uid once, in
								// HashMap order rather than role order.
								memberList.clear();
								memberList.addAll(memberMap.values());
								memberAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
			// The locally stored own row supplies the shown nickname; without it the label keeps
			// any value set from the server list in addGroupByRole.
			me = CzingDBDAO.getGroupMemeberByAccountAndGroupId(account, gid);
			if (me != null) {
				tvGroupNickName.setText(me.getgNickName());
			}

			if (groupType == 0) {
				groupNickName.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Turns one JSON array of members into GroupMemberBeans with the given role and stores them in
	 * memberMap by uid; a null array is skipped. Each element is read for uid, uname, account,
	 * avatar_small, name and qm_uname, and the one whose account equals the viewer's also sets
	 * myUid and the nickname label.
	 */
	void addGroupByRole(JsonArray array,String role){
		if(array!=null) {
			int count = array.size();
			for (int i = 0; i < count; i++) {
				JsonObject member = array.get(i).getAsJsonObject();
				if (member != null) {
					GroupMemberBean bean = new GroupMemberBean();
					String uid = member.get("uid").getAsString();
					String uName = member.get("uname").getAsString();
					String accountStr = member.get("account").getAsString();
					String avatar = member.get("avatar_small").getAsString();
					String realName = member.get("name").getAsString();	// 真实姓名
					String gNickName = member.get("qm_uname").getAsString();	// 群昵称
					member.get("sex").getAsString();

					bean.setUserName(uName);
					bean.setgNickName(gNickName);
					bean.setAccount(accountStr);
					bean.setAvatarSmall(avatar);
					bean.setRole(role);
					bean.setName(realName);
					if(account.equals(accountStr)) {
						myUid = uid;
						tvGroupNickName.setText(gNickName);
						Log.i("gNickName",gNickName);
					}
					memberMap.put(uid, bean);
				}
			}
		}
	}

	/**
	 * Asks for confirmation, then deletes the stored history for toXid. Only when at least one row
	 * was removed does it broadcast the clear-history action with its category and call the
	 * listener held by MsgClearManager.
	 */
	public void clearHistoryMsg() {
		new AlertDialog.Builder(this).setTitle(R.string.clear_historymsg_title).setMessage(R.string.clear_historymsg_content).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
				// The Handler is created in the dialog callback on the main thread, so the
				// deletion runs there after the callback returns.
				new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (CzingDBDAO.deleteHistoryById(toXid) > 0) {
								Intent i = new Intent();
								i.addCategory("com.eltelix.im.parent.category.clearHistory");
								i.setAction("com.eltelix.im.parent.action.clearHistory");
								sendBroadcast(i);
								if(MsgClearManager.listener != null) {
									MsgClearManager.listener.onMsgClear();
								}
							}
						}
					});
				}
			}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chat_title_back:
				finish();
				break;
			case R.id.gc_info_clear_rl:
				clearHistoryMsg();
				break;
			case R.id.gc_info_intro_rl:
				Intent intent = new Intent(this, MainEventActivity.class);
				intent.putExtra("ID", R.drawable.chat_title_ginfo_selector);
				intent.putExtra("GID", gid);
				startActivity(intent);
				break;
			case R.id.gc_gnickname_rl://群昵称
				View customView = View.inflate(this,R.layout.dialog_set_my_gnickname,null);
				final EditText view = (EditText)customView.findViewById(R.id.et_my_gnickname);
				new MaterialDialog.Builder(this)
						.title(R.string.my_gnickname)
						.positiveText(getString(R.string.confirm))
						.negativeText(getString(R.string.cancel))
						.negativeColor(getResources().getColor(R.color.openclass_condition_font))
						.customView(customView,false)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								Log.i("",view.getText().toString());
								// The text is sent as typed, untrimmed, even when empty.
								modifyGroupNickName(view.getText().toString());
							}

							@Override
							public void onNegative(MaterialDialog dialog) {

							}
						}).show();
				break;
			default:
				break;
		}
	}



	/**
	 * Posts gid, uid and the new name to the server. Any msg in the reply is shown as a toast;
	 * only code 200 also writes the name to the local member row and calls getData so the list and
	 * label reload. A reply missing code or msg throws inside the try and is only logged.
	 */
	private void modifyGroupNickName(final String name){
		String uid = null;
		if(myUid!=null){
			uid=myUid;
		}
		if(uid == null)
			uid = EleduApplication.getInstance().getUserBean().getId();

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("gid",gid);
		jsonObject.addProperty("uid",uid);
		jsonObject.addProperty("name",name);
		EduApi.instance().modifyGroupNickName(jsonObject).subscribe(new Subscriber<JsonObject>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				Log.i("modifyGroupNickName",String.valueOf(e.getMessage()));
				Toast.makeText(GroupChatInfoActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onNext(JsonObject jsonObject) {
				if(jsonObject != null) {
					int code = 0;
					try {
						code = jsonObject.get("code").getAsInt();
						String msg = jsonObject.get("msg").getAsString();
						if(msg!=null){
							Toast.makeText(GroupChatInfoActivity.this,msg,Toast.LENGTH_SHORT).show();
						}
						if(code==200){
							UpdateDB(name);
							getData();
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Sets the group nickname column on the groupMember row matching both the viewer's account and
	 * this group's gid.
	 */
	private void UpdateDB(String name){
		ContentValues contentValues = new ContentValues();
		contentValues.put(DataBaseHelper.groupMemberCloums.gNickName,name);
		String whereClause = DataBaseHelper.groupMemberCloums.account+"=? and "+ DataBaseHelper.groupMemberCloums.groupId+"=?";
		CzingDBDAO.update("groupMember",contentValues,whereClause,new String[]{account,gid});
	}
}
