/*
 * Singleton that serves short-message data and, for each call, chooses between a remote source, a
 * local message store and in-memory caches. Member loads go to the remote source until a cache
 * entry exists for that group. Members cached per group in selectAddresseeMap hold the check state
 * that selectMember and selectAllCurrent change and getAllSelectAddress collects. Grades are
 * cached separately in gradeCacehe. currentGroupId decides which group is marked current and which
 * one select-all acts on, with "grade" meaning the grade list. Cached lists are rebuilt and sorted
 * by position on each call, and clearCache resets everything.
 */
package com.eltelix.edu.teacher.shortmsg.data.source;

import android.support.annotation.NonNull;
import android.util.Log;

import com.eltelix.edu.teacher.shortmsg.data.Addressee;
import com.eltelix.edu.teacher.shortmsg.data.AddresseeGroup;
import com.eltelix.edu.teacher.shortmsg.data.GradeAddrList;
import com.eltelix.edu.teacher.shortmsg.data.GradeAddressee;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrGroup;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrGroupList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddressee;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsgList;
import com.eltelix.edu.teacher.shortmsg.data.source.local.ShortMsgLocalDataSource;
import com.eltelix.edu.teacher.shortmsg.data.source.remote.ShortMsgRemoteDataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class ShortMsgRepository implements ShortMsgDataSource {

    private static final String TAG = ShortMsgRepository.class.getSimpleName();
    /**
     * The first getInstance call fixes the data sources; arguments to later calls are ignored.
     */
    private static ShortMsgRepository INSTANCE = null;
    private  ShortMsgRemoteDataSource shortMsgRemoteDataSource;
    private ShortMsgLocalDataSource shortMsgLocalDataSource;
    /**
     * Maps a group id to that group's members keyed by member id; whether a group id is present
     * decides if loadMembers uses the cache.
     */
    private HashMap<String,HashMap<String,Addressee>> selectAddresseeMap = new HashMap<>();
    private HashMap<String,AddresseeGroup> groupCache = new HashMap<>();
    private HashMap<String,Addressee> gradeCacehe = new HashMap<>();
    private  String currentGroupId;

    /**
     * These getters return the live maps, so changes made by callers alter the repository's state.
     */
    public HashMap<String, Addressee> getGradeCacehe() {
        return gradeCacehe;
    }

    public HashMap<String, AddresseeGroup> getGroupCache() {
        return groupCache;
    }

    public String getCurrentGroupId() {
        return currentGroupId;
    }

    public void setCurrentGroupId(String currentGroupId) {
        this.currentGroupId = currentGroupId;
    }

    private ShortMsgRepository(@NonNull ShortMsgRemoteDataSource shortMsgRemoteDataSource,
                               ShortMsgLocalDataSource shortMsgLocalDataSource){
        this.shortMsgRemoteDataSource = shortMsgRemoteDataSource;
        this.shortMsgLocalDataSource = shortMsgLocalDataSource;
    }

    public static ShortMsgRepository getInstance(ShortMsgRemoteDataSource shortMsgRemoteDataSource,
                                                 ShortMsgLocalDataSource shortMsgLocalDataSource){
        if(INSTANCE==null){
            INSTANCE = new ShortMsgRepository(shortMsgRemoteDataSource,shortMsgLocalDataSource);
        }
        return INSTANCE;
    }


    @Override
    public Observable<PersonalAddrGroupList> loadPersonalAddrGroups(String schoolId,String userId, boolean fromCache,int type) {

        // The flag chooses the cache or the remote source, so the remote call always receives
        // false for fromCache.
        return fromCache?loadGroupCache():shortMsgRemoteDataSource.loadPersonalAddrGroups(schoolId,userId,fromCache,type);

    }



    private Observable<PersonalAddrGroupList> loadGroupCache() {
        PersonalAddrGroupList personalAddrGroupList = new PersonalAddrGroupList();
        personalAddrGroupList.setCode(200);
        List<PersonalAddrGroup> addresseeGroups = new ArrayList<>();
        Iterator <Map.Entry<String, AddresseeGroup>> iterator = groupCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AddresseeGroup> entry = iterator.next();
            PersonalAddrGroup addressee = (PersonalAddrGroup) entry.getValue();
            // Only entries whose id equals currentGroupId are marked current and the rest are
            // cleared; when currentGroupId is null, no entry is current.
            if(addressee.getId().equals(currentGroupId)){
                addressee.setCurrent(true);
            }else {
                addressee.setCurrent(false);
            }
            addresseeGroups.add(addressee);

        }
        // Map order is arbitrary, so groups are sorted by ascending position; for example,
        // positions 2, 0, 1 come out as 0, 1, 2.
        Collections.sort(addresseeGroups, new Comparator<PersonalAddrGroup>() {
            @Override
            public int compare(PersonalAddrGroup lhs, PersonalAddrGroup rhs) {
                return lhs.getPosition()-rhs.getPosition();
            }
        });
        personalAddrGroupList.setData(addresseeGroups);
        // Code 200 lets callers handle this like a successful response, and the from-cache flag
        // lets them tell it apart from a remote one.
        personalAddrGroupList.setIsfromCache(true);
        return Observable.just(personalAddrGroupList);
    }

    @Override
    public Observable<PersonalAddrList> loadMembers(String classId, int type) {
        Log.d(TAG, "loadMembers: "+selectAddresseeMap.containsKey(classId));

        // The cache is used once addGroup has stored a map for classId; type matters only to the
        // remote call.
        return selectAddresseeMap.containsKey(classId)?loadMemberCache(classId):shortMsgRemoteDataSource.loadMembers(classId,type);

    }

    @NonNull
    public Observable<PersonalAddrList> loadMemberCache(String classId) {
        PersonalAddrList personalAddrList = new PersonalAddrList();
        personalAddrList.setCode(200);
        // A raw list lets the Addressee values be sorted with a PersonalAddressee comparator, so
        // every cached value must be a PersonalAddressee.
        List list = new ArrayList();
        Collection<Addressee> values = selectAddresseeMap.get(classId).values();
        list.addAll(values);
        Collections.sort(list, new Comparator<PersonalAddressee>() {
            @Override
            public int compare(PersonalAddressee lhs, PersonalAddressee rhs) {
                return lhs.getPosition()-rhs.getPosition();
            }
        });
        personalAddrList.setData(list);
        personalAddrList.setIsfromCache(true);

        return Observable.just(personalAddrList);
    }

    public HashMap<String, HashMap<String, Addressee>> getSelectAddresseeMap() {
        return selectAddresseeMap;
    }

    /**
     * Only the first map stored for an id is kept and later calls for that id are ignored, so
     * check states already in the stored map are not reset.
     */
    public void addGroup(String id, HashMap arrayMap) {
        if(!selectAddresseeMap.containsKey(id)){
            selectAddresseeMap.put(id,arrayMap);
        }
    }

    /**
     * Changes the cached member in place; unknown group or member ids are ignored without error.
     */
    public void selectMember(String groupId,String memberId, boolean selected) {
        if(selectAddresseeMap.containsKey(groupId)){
            HashMap<String, Addressee> stringAddresseeArrayMap = selectAddresseeMap.get(groupId);
            if(stringAddresseeArrayMap.containsKey(memberId)){
                Addressee addressee = stringAddresseeArrayMap.get(memberId);
                addressee.setChecked(selected);
            }
        }
    }

    /**
     * Empties all caches and clears currentGroupId, so member loads go to the remote source again
     * and no group is current.
     */
    public void clearCache() {
        selectAddresseeMap.clear();
        groupCache.clear();
        gradeCacehe.clear();
        currentGroupId=null;

    }

    public void selectAllCurrent(boolean isSelected) {
        // "grade" targets the grade cache, where every entry is set. In other groups only members
        // with isHasService are set, and an unknown or null currentGroupId changes nothing.
        if("grade".equals(currentGroupId)){
            Iterator<Map.Entry<String, Addressee>> iterator = gradeCacehe.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Addressee> entry = iterator.next();
                Addressee addressee = entry.getValue();
                    addressee.setChecked(isSelected);

            }
        }else {
            if(selectAddresseeMap.containsKey(currentGroupId)){
                HashMap<String, Addressee> addresseeHashMap = selectAddresseeMap.get(currentGroupId);
                Iterator<Map.Entry<String, Addressee>> iterator = addresseeHashMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Addressee> entry = iterator.next();
                    Addressee addressee = entry.getValue();
                    if(addressee.isHasService()){
                        addressee.setChecked(isSelected);
                    }

                }
            }
        }
    }

    /**
     * Gathers checked addressees from every cached group and then from the grade cache, keeping
     * the first one seen for each id, so a person in two groups appears once. The result follows
     * HashMap order, not position.
     */
    public List getAllSelectAddress() {

        HashMap<String,Addressee> map = new HashMap<>();
        List list = new ArrayList();
        Iterator<Map.Entry<String, HashMap<String, Addressee>>> iteratorGroup = selectAddresseeMap.entrySet().iterator();
            while (iteratorGroup.hasNext()) {
                Map.Entry<String, HashMap<String, Addressee>> groupEntry = iteratorGroup.next();
                HashMap<String, Addressee> addresseeHashMap = groupEntry.getValue();
                Iterator<Map.Entry<String, Addressee>> iterator = addresseeHashMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Addressee> entry = iterator.next();
                    Addressee addressee = entry.getValue();
                    if(addressee.isChecked()){
                        String id = addressee.getId();
                        if (!map.containsKey(id)) {
                            map.put(id, addressee);
                        }
                    }

                }

        }
        Iterator<Map.Entry<String, Addressee>> iterator = gradeCacehe.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Addressee> entry = iterator.next();
            Addressee addressee = entry.getValue();
            if(addressee.isChecked()){
                String id = addressee.getId();
                if (!map.containsKey(id)) {
                    map.put(id, addressee);
                }
            }

        }
        Iterator<Map.Entry<String, Addressee>> mapIt = map.entrySet().iterator();
        while (mapIt.hasNext()) {
            Map.Entry<String, Addressee> entry = mapIt.next();
            Addressee addressee = entry.getValue();
            if(addressee.isChecked()){
                list.add(addressee);
            }

        }
            return list;

    }

    @Override
    public Observable<ShortMsgList> loadMsgs(String createUser,final int offset, int limit) {

        Observable<ShortMsgList> localData = shortMsgLocalDataSource.loadMsgs(createUser,offset, limit);

        Observable<ShortMsgList> remoteData = shortMsgRemoteDataSource.loadMsgs(createUser,offset, limit)
                .doOnNext(new Action1<ShortMsgList>() {
                    @Override
                    public void call(ShortMsgList shortMsgList) {
                        // Only the first page, offset 1, is written to local storage as it
                        // arrives.
                        if(offset==1){
                            shortMsgLocalDataSource.saveMsgs(shortMsgList);
                        }

                    }
                });

        // For the first page, concat emits the local result before subscribing to the remote one,
        // so subscribers see stored data first and fresh data after it; other offsets get only the
        // remote result.
        if(offset==1){
            remoteData = Observable.concat(localData,remoteData);
        }

        return remoteData;
    }

    @Override
    public Observable<GradeAddrList> loadGrades(String schoolId, String userId, boolean isFromCache) {

        // The flag chooses the cache; the remote call always receives false as its third argument.
        return isFromCache?loadGradesCache():shortMsgRemoteDataSource.loadGrades(schoolId,userId,false);
    }

    @Override
    public Observable<ShortMsgList> loadMsgDetails(String id) {
        return shortMsgRemoteDataSource.loadMsgDetails(id);
    }

    private Observable<GradeAddrList> loadGradesCache() {

        // Built like the group cache result, with code 200 and entries sorted by ascending
        // position, but no from-cache flag is set here.
        GradeAddrList gradeAddrList = new GradeAddrList();
        gradeAddrList.setCode(200);
        ArrayList data = new ArrayList();
        data.addAll(gradeCacehe.values());
        Collections.sort(data, new Comparator<GradeAddressee>() {
            @Override
            public int compare(GradeAddressee lhs, GradeAddressee rhs) {
                return lhs.getPosition()-rhs.getPosition();
            }
        });
        gradeAddrList.setData(data);
        return Observable.just(gradeAddrList);
    }

    /**
     * Ids that are not in the grade cache are ignored.
     */
    public void selectGrade(String id, boolean selected) {
        if(gradeCacehe.containsKey(id)){
            Addressee addressee = gradeCacehe.get(id);
            addressee.setChecked(selected);
        }
    }

    public void putGrades(List<? extends Addressee> gradeList) {
        // Each item's position is its list index. Walking backwards means that, among duplicate
        // ids, the later entry is stored first and wins; for example, [a with id 7, b with id 7]
        // keeps b. Ids already cached keep their old entry, though the new object still receives
        // its position.
        for (int i=gradeList.size()-1; i>=0; i--) {
            Addressee addressee = gradeList.get(i);
            addressee.setPostion(i);
            if(!gradeCacehe.containsKey(addressee.getId())){
                gradeCacehe.put(addressee.getId(),addressee);
            }
        }
    }
}
