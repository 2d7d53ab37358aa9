/*
 * Stores a fetched list of contacts in the followings table, tagging each row with the type code
 * the caller passes; CloudServiceRunnable uses "2" for visitors, "1" for followers and "0" for
 * followings. For each member, it calls CzingDBDAO.findMemberBeanByAccount with the account and
 * type, and inserts a row only when that call returns true.
 */
package com.eltelix.edu.teacher.im.task;

import android.content.ContentValues;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.List;

class FollowingsRunnable implements Runnable{
		
		List<MemberBean> list;
		String type;
		public FollowingsRunnable(List<MemberBean> list,String type){
			this.list=list;
			this.type=type;
		}
		
		@Override
		public void run() {
			for(int i=0;i<list.size();i++){
				MemberBean bean = list.get(i);
				// One FOLLOWINGS_UPDATE_UI event is posted per inserted row, so 50 inserts produce
				// 50 events. An empty list, or one where every check returns false, posts none.
				if(CzingDBDAO.findMemberBeanByAccount(bean.getAccount(), type)){
					ContentValues contentValues = new ContentValues();
					contentValues.put(DataBaseHelper.followingsCloums.uid, bean.getUid());// ID
					contentValues.put(DataBaseHelper.followingsCloums.account, bean.getAccount());
					// The userName column takes the real name, while the nickName column takes
					// uName.
					contentValues.put(DataBaseHelper.followingsCloums.userName, bean.getRealName());// 姓名
					contentValues.put(DataBaseHelper.followingsCloums.nickName, bean.getuName());
					contentValues.put(DataBaseHelper.followingsCloums.troopName, bean.getTroopName());
					contentValues.put(DataBaseHelper.followingsCloums.image, bean.getAvatar());
					contentValues.put(DataBaseHelper.followingsCloums.email, bean.getEmail());
					contentValues.put(DataBaseHelper.followingsCloums.type, type);
					CzingDBDAO.insert("followings", contentValues);
					EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.FOLLOWINGS_UPDATE_UI);
				}
			}
		}
		 
	 }
