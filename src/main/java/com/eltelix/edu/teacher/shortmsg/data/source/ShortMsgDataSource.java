/*
 * Rx contract for short-message data: addressee groups, group members, message pages, message
 * details and grades, each returned as an Observable of a list wrapper. ShortMsgRepository
 * implements it and uses the flag arguments to choose between its cache and the remote source.
 */
package com.eltelix.edu.teacher.shortmsg.data.source;

import com.eltelix.edu.teacher.shortmsg.data.GradeAddrList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrGroupList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrList;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsgList;

import rx.Observable;

public interface ShortMsgDataSource {

    Observable<PersonalAddrGroupList> loadPersonalAddrGroups(String schoolId,String userId,boolean isLeaf,int type);

    Observable<PersonalAddrList> loadMembers(String classId,int type);

    Observable<ShortMsgList> loadMsgs(String user,int offset,int limit);

    Observable<ShortMsgList> loadMsgDetails(String msgType);

    Observable<GradeAddrList> loadGrades(String schoolId,String userId,boolean isLeaf);


}
