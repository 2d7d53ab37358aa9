/*
 * Serves each data-source call from the network by forwarding it to the matching EduApi method and
 * returning that Observable as is, with no caching or mapping here. The single instance holds no
 * state, so every caller shares the same forwarder.
 */
package com.eltelix.edu.teacher.shortmsg.data.source.remote;

import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.shortmsg.data.GradeAddrList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrGroupList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrList;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsgList;
import com.eltelix.edu.teacher.shortmsg.data.source.ShortMsgDataSource;

import rx.Observable;

public class ShortMsgRemoteDataSource implements ShortMsgDataSource{
    private static ShortMsgRemoteDataSource INSTANCE=null;

    private ShortMsgRemoteDataSource(){ }

    public static ShortMsgRemoteDataSource getInstance(){
        if(INSTANCE==null){
            INSTANCE=new ShortMsgRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<PersonalAddrGroupList> loadPersonalAddrGroups(String schoolId, String uid, boolean isFromCache,int type) {
        return EduApi.instance().getPersonalAddrGroups(schoolId, uid,type);
    }


    @Override
    public Observable<PersonalAddrList> loadMembers(String groupId,int type) {
        // Fetches the members of one group; type is passed on unchanged.
        return EduApi.instance().getAddrMembers(groupId,type);
    }

    @Override
    public Observable<ShortMsgList> loadMsgs(String createUser,int offset, int limit) {
        // offset and limit go to the server as given; the paging rules that choose them live in
        // MsgBoxFragment and MsgBoxPresenter.
        return EduApi.instance().getMsgs(createUser, offset, limit);
    }

    @Override
    public Observable<GradeAddrList> loadGrades(String schoolId, String uid,boolean isFromCache) {
        return EduApi.instance().getGrades(schoolId,uid);
    }

    @Override
    public Observable<ShortMsgList> loadMsgDetails(String id) {
        return EduApi.instance().loadMsgDetails(id);
    }
}
