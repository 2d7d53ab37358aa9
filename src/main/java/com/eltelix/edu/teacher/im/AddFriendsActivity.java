/*
 * Shows a user's profile page from a bundled HTML asset in a Cordova web view and gives that
 * page's JavaScript a Java object named "IMUserInfo". The launching Intent supplies the account,
 * whether the view came from a group chat, and whether this is the add-friend flow. The account's
 * presence in the local contact list and the group flag are encoded into the page URL. Page script
 * calls back into the object to close the screen, open a chat, or send a friend request. A request
 * goes through the Hyphenate contact manager on a worker thread behind a progress dialog.
 */
package com.eltelix.edu.teacher.im;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.chat.DemoHelper;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.crosswalk.engine.XWalkCordovaView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.xwalk.core.JavascriptInterface;

@SuppressLint("JavascriptInterface")
public class AddFriendsActivity extends CordovaActivity implements View.OnClickListener, Runnable{
	private MemberBean memberBean = null;
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private EventBus eventBus;
	
	private boolean isGroupChat;
	private boolean isFriend = false;
	private boolean mIsAddFriend;
	private	String mAccount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // Cordova's init sets up appView, which both loadUrl and getEngine in initView depend on,
		 // so it must run first.
		 super.init();
		initView();
	}

	private void initView() {
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		isGroupChat =getIntent().getBooleanExtra("isGroupChat", false);		
		//是否是再添加朋友界面，还是个人信息界面查看添加
		mIsAddFriend = getIntent().getBooleanExtra("isAddFriend", true);
		mAccount  = getIntent().getStringExtra("mAccount");		
		// The contact map is looked up by account, so a known contact gives 1 and anyone else 0;
		// number is 1 for a group chat and 0 otherwise.
		int friend = DemoHelper.getInstance().getContactList().containsKey(mAccount) ? 1 : 0;
		int number = isGroupChat ? 1: 0;
		// For account "abc" who is already a contact, outside a group chat, the route ends in
		// #/personal/abc/1/0.
		loadUrl("file:///android_asset/www_v2/html/im/main.html#/personal/"+mAccount+"/"+friend+"/"+number);
		// Only the methods marked @JavascriptInterface on this anonymous object are callable from
		// page script through the IMUserInfo name registered below.
		Object mJava = new Object() { 
			@JavascriptInterface
			public void  back() { 
				finish();
			}   
			@JavascriptInterface
			public void  chat() { 
				
				// Outside a group chat and outside the add-friend flow, chat only closes this
				// screen and opens no ChatActivity.
				if(!isGroupChat && !mIsAddFriend){
					finish();
					return;
				}
				if (mAccount.equals(EMClient.getInstance().getCurrentUser())) {
					Toast.makeText(AddFriendsActivity.this, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(AddFriendsActivity.this, ChatActivity.class);
					// Only group chats add chatType 2; userId carries mAccount in both cases.
					if(isGroupChat)
					intent.putExtra("chatType", 2);
							intent.putExtra("userId", mAccount);
					if(intent !=null)
					startActivity(intent);		
			}
		}
			@JavascriptInterface
			public void  goToOtherUserBlog() { 
				Log.d(TAG, "goToOtherUserBlog: llllllllllllllllllllll");
				runOnUiThread(new Runnable() {
					public void run() {

					}
				});
			}   
			@JavascriptInterface
			public void  goToOtherUserFollower() { 
				Log.d(TAG, "goToOtherUserBlog: 1222222222222222222222222222222222222");
				runOnUiThread(new Runnable() {
					public void run() {
						
					}
				});
			}
			@JavascriptInterface
			public void  goToOtherUserFans() { 
				runOnUiThread(new Runnable() {
					public void run() {
						
					}
				});
                Log.d(TAG, "goToOtherUserBlog: 33333333333333");

			}
			@JavascriptInterface
			public void  goToOtherUserActivity() { 
				runOnUiThread(new Runnable() {
					public void run() {
						
					}
				});        
				Log.d(TAG, "goToOtherUserBlog: 444");
			}   
			@JavascriptInterface
			public void  goToback() { 
				runOnUiThread(new Runnable() {
					public void run() {
						
					}
				});        
				Log.d(TAG, "goToOtherUserBlog: 555");
			}
			// The request path builds dialogs, so the call is posted to the UI thread with
			// runOnUiThread.
			@JavascriptInterface
			public void  addFriend() { 
				runOnUiThread(new Runnable() {
					public void run() {
						addFriendNative() ;
					}
				});        
				Log.d(TAG, "goToOtherUserBlog: 555");
			}
			
		};    
		
		// The bridge is only installed on the Crosswalk engine; with any other engine the page
		// finds no IMUserInfo object.
		CordovaWebViewEngine engine = appView.getEngine();
		if (engine instanceof XWalkWebViewEngine) 
		{
			XWalkCordovaView webView = (XWalkCordovaView) engine.getView();

		    webView.getSettings().setJavaScriptEnabled(true); 
		    webView.addJavascriptInterface(mJava, "IMUserInfo");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Checks run in order: the current user is refused first, then an existing contact, and only
	 * then is a request sent. Each refusal shows an alert and returns before any network call.
	 */
	private void addFriendNative() {
		if (EMClient.getInstance().getCurrentUser().equals(mAccount)) { // can't add myself
			new EaseAlertDialog(this, R.string.not_add_myself).show();
			return;
		}

		// A contact who is also on the block list gets a different message from an ordinary
		// friend; neither case sends a request.
		if (DemoHelper.getInstance().getContactList().containsKey(mAccount)) {
			//let the user know the contact already in your contact list
			if (EMClient.getInstance().contactManager().getBlackListUsernames().contains(mAccount)) {
				new EaseAlertDialog(this, R.string.user_already_in_contactlist).show();
				return;
			}
			new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
			return;
		}
		
		// The dialog is kept in a field so the worker's UI-thread callbacks can dismiss it. A
		// touch outside it does not cancel it.
		progressDialog = new ProgressDialog(this);
		String stri = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		// addContact blocks, so it runs on a new thread. Both the success and the failure branch
		// post back to the UI thread to dismiss the dialog and toast.
		new Thread(new Runnable() {
			public void run() {
				
				try {
					String s = getResources().getString(R.string.Add_a_friend);
					EMClient.getInstance().contactManager().addContact(mAccount, s);
					runOnUiThread(new Runnable() {
						public void run() {
						    progressDialog.dismiss();
						    String s1 = getResources().getString(R.string.send_successful);
							Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
						    progressDialog.dismiss();
						    String s2 = getResources().getString(R.string.Request_add_buddy_failure);
							// The failure toast appends the exception's message to the localized
							// prefix.
							Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Receives IM_COMMANDS on the main thread; no command has its own case, so every event is
	 * ignored.
	 */
	public void onEventMainThread(ImCommonConstants.IM_COMMANDS im_COMMAND) {
		switch (im_COMMAND) {
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initView.
		eventBus.unregister(this);
	}

	/**
	 * Written by addFriendNative and read by the worker's callbacks.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void run() {
	}
	
}
