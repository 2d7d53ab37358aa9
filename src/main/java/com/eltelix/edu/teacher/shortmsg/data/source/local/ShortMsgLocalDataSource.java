/*
 * Keeps the short-message list as one Gson JSON string in the private "localCache"
 * SharedPreferences file, and serves it back as an Observable. saveMsgs writes the string under
 * MSG_LIST and loadMsgs reads the same key, so a load sees the last list saved. The first
 * getInstance call fixes the context and preference handle, and all later callers share them.
 */
package com.eltelix.edu.teacher.shortmsg.data.source.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.eltelix.edu.teacher.shortmsg.data.GradeAddrList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrGroupList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrList;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsgList;
import com.eltelix.edu.teacher.shortmsg.data.source.ShortMsgDataSource;

import rx.Observable;

public class ShortMsgLocalDataSource implements ShortMsgDataSource{
    private Context mContext;
    private SharedPreferences mLocalCache;
    private Gson gson;
    private static ShortMsgLocalDataSource INSTANCE=null;
    /**
     * Preference key shared by saveMsgs and loadMsgs; changing it orphans any list already stored.
     */
    public static final String MSG_LIST="msgListStr";
    private ShortMsgLocalDataSource(Context context){
        mContext=context;
        mLocalCache=mContext.getSharedPreferences("localCache", Context.MODE_PRIVATE);
        gson=new Gson();
    }
    public static ShortMsgLocalDataSource getInstance(Context context){
        if(INSTANCE==null){
            INSTANCE=new ShortMsgLocalDataSource(context);
        }
        return INSTANCE;
    }

    @Override
    public Observable<PersonalAddrGroupList> loadPersonalAddrGroups(String schoolId, String uid, boolean isFromCache,int type) {
        return null;
    }

    @Override
    public Observable<PersonalAddrList> loadMembers(String groupId,int type) {
        return null;
    }

    @Override
    public Observable<ShortMsgList> loadMsgs(String createUser,final int offset, int limit) {
        // getString gives null when nothing has been saved, and Gson returns null for null input,
        // so the check below covers a first run with an empty list.
        String msgListStr=mLocalCache.getString(MSG_LIST, null);
        ShortMsgList shortMsgList=gson.fromJson(msgListStr,ShortMsgList.class);
        if(shortMsgList==null){
            shortMsgList=new ShortMsgList();
        }
        // Emits the list once to each subscriber and then completes.
        return Observable.just(shortMsgList);
    }

    @Override
    public Observable<GradeAddrList> loadGrades(String schoolId, String uid,boolean isFromCache) {
        return null;
    }

    @Override
    public Observable<ShortMsgList> loadMsgDetails(String id) {
        return null;
    }

    public void saveMsgs(ShortMsgList shortMsgList){
        // Replaces the stored JSON. apply updates the in-memory preferences at once and writes to
        // disk in the background, so a loadMsgs right after this sees the new list.
        mLocalCache.edit().putString(MSG_LIST,gson.toJson(shortMsgList)).apply();
    }
}
