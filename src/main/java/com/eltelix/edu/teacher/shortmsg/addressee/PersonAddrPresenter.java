/*
 * Presenter for personal addressee groups, loading both groups and their members through the
 * repository. For each, a network response is stored and then re-requested from cache, so the view
 * only renders cached data. Groups go into the repository's group cache with their list positions,
 * and members go into a per-group map through addGroup. The current group id is kept in the
 * repository so refresh can reload it. Before display, a group is flagged if any of its members in
 * the selection map is checked. The list is then split at maxGroupSize into an inline part and an
 * overflow part kept for the more popup.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

import android.util.Log;

import com.eltelix.edu.teacher.shortmsg.data.Addressee;
import com.eltelix.edu.teacher.shortmsg.data.AddresseeGroup;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrGroup;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrGroupList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddressee;
import com.eltelix.edu.teacher.shortmsg.data.source.ShortMsgRepository;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class PersonAddrPresenter implements PersonAddrContract.Presenter {
    private static final String TAG = PersonAddrPresenter.class.getSimpleName();

    /**
     * Package-private and assigned once, in the constructor.
     */
    PersonAddrContract.View mView;

    /**
     * Passed to showDisplayGroups. The view sets it to false after auto-selecting the first group,
     * and back to true when the type changes.
     */
    private boolean isFirst = true;

    private ShortMsgRepository shortMsgRepository;

    /**
     * Overflow groups beyond maxGroupSize, assigned only by saveMoreAddrGroups. It stays null
     * until a load returns more groups than fit inline, and keeps its old value when a later load
     * fits.
     */
    private List<? extends AddresseeGroup> addresseeGroups;

    /**
     * Defaults to 0, so maxGroupSize returns 2 until setType changes it.
     */
    private int type;

    public PersonAddrPresenter(PersonAddrContract.View view, ShortMsgRepository shortMsgRepository) {
        mView = view;
        this.shortMsgRepository = shortMsgRepository;
        mView.setPresenter(this);
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }


    @Override
    public void result(int requestCode, int resultCode) {

    }

    @Override
    public void start() {

    }


    @Override
    public void loadPersonalAddrGroups(final String schoolId, final String uid, boolean isFromCache) {

        // A network load clears the repository cache first, so the cached read that follows
        // reflects only the new data.
        if (!isFromCache) {
            shortMsgRepository.clearCache();
        }
        Subscriber<PersonalAddrGroupList> subscriber = new Subscriber<PersonalAddrGroupList>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (e instanceof UnknownHostException) {
                    mView.showNetError();
                } else {
                    mView.showLoadError();
                }
            }

            @Override
            public void onNext(PersonalAddrGroupList personalAddrGroupList) {


                if (personalAddrGroupList.getCode() == 200) {

                    List<PersonalAddrGroup> personalAddrGroups = personalAddrGroupList.getData();

                    // Which branch runs is decided by the response's own isfromCache flag, not by
                    // the isFromCache argument.
                    if (!personalAddrGroupList.isfromCache()) {

                        HashMap<String, AddresseeGroup> groupCache = shortMsgRepository.getGroupCache();
                        // The repository's group cache map is emptied and refilled in place, so
                        // groups missing from the new response do not remain in it.
                        if (groupCache.size() > 0) {
                            groupCache.clear();
                        }

                        // Iterating backwards only changes the order of insertion into the map.
                        // Each group still gets its own list index as its position; for example,
                        // three groups get positions 2, 1, 0 in that order.
                        for (int i = personalAddrGroups.size() - 1; i >= 0; i--) {
                            PersonalAddrGroup personalAddrGroup = personalAddrGroups.get(i);
                            personalAddrGroup.setPostion(i);
                            groupCache.put(personalAddrGroup.getId(), personalAddrGroup);
                        }
                        // Re-requests with isFromCache true and relies on the cached response
                        // reporting isfromCache. That sends it to the display branch and ends the
                        // recursion.
                        loadPersonalAddrGroups(schoolId, uid, true);

                    } else {

                        loadDisplayAddrGroups(personalAddrGroups);
                    }

                } else {
                    mView.showLoadError();
                }
            }
        };

        shortMsgRepository.loadPersonalAddrGroups(schoolId, uid, isFromCache, type).subscribe(subscriber);
    }


    @Override
    public int maxGroupSize() {
        // Example: type 0 shows 2 groups inline, and any other type shows 3.
        return type == 0 ? 2 : 3;

    }


    @Override
    public void loadMembers(final String classId) {
        // Stored before loading so that refresh can later reload this same group.
        shortMsgRepository.setCurrentGroupId(classId);

        Subscriber<PersonalAddrList> subscriber = new Subscriber<PersonalAddrList>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (e instanceof UnknownHostException) {
                    mView.showNetError();
                } else {
                    mView.showLoadError();
                }

            }

            @Override
            public void onNext(PersonalAddrList personalAddrList) {
                Log.d(TAG, "onNext: ");
                if (personalAddrList.getCode() == 200) {

                    List<PersonalAddressee> addresseeList = personalAddrList.getData();
                    if (!personalAddrList.isfromCache()) {
                        // A new map is built on every network load, so addGroup receives a
                        // complete replacement set of members for this group.
                        HashMap<String, Addressee> addresseeHashMap = new HashMap<>();

                        for (int i = addresseeList.size() - 1; i >= 0; i--) {
                            Addressee personalAddressee = addresseeList.get(i);
                            // Each member is stamped with the requested group id and its list
                            // index, then keyed by its own id. Because iteration runs backwards, a
                            // duplicate id keeps the entry with the lowest index.
                            personalAddressee.setGroupId(classId);

                            personalAddressee.setPostion(i);

                            addresseeHashMap.put(personalAddressee.getId(), personalAddressee);
                        }
                        shortMsgRepository.addGroup(classId, addresseeHashMap);

                        // Unsubscribes from the network stream before the cached reload, so no
                        // further network emissions reach this subscriber.
                        if (!isUnsubscribed()) {
                            unsubscribe();
                        }
                        // The cached reload uses a new subscriber, and an empty cached list shows
                        // the empty-state view.
                        loadMembers(classId);
                    } else {
                        if (addresseeList.size() > 0) {
                            mView.showGroupMembers(addresseeList);
                        } else {
                            mView.showNoMemberView();
                        }
                    }
                } else {
                    mView.showLoadError();
                }

            }
        };

        shortMsgRepository.loadMembers(classId, type).subscribe(subscriber);

    }

    public void loadDisplayAddrGroups(List<? extends AddresseeGroup> persenalAddrGroups) {

        // The outer key is the group id and the inner key is the addressee id.
        HashMap<String, HashMap<String, Addressee>> selectAddresseeMap = shortMsgRepository.getSelectAddresseeMap();


        for (AddresseeGroup persenalAddrGroup : persenalAddrGroups) {
            // Reset first, so a group whose members have all been unchecked since the last display
            // loses its flag.
            persenalAddrGroup.setHasSelected(false);
            String id = persenalAddrGroup.getId();
            if (selectAddresseeMap.containsKey(id)) {

                HashMap<String, Addressee> addresseeHashMap = selectAddresseeMap.get(id);
                Iterator<Map.Entry<String, Addressee>> iterator = addresseeHashMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Addressee> entry = iterator.next();
                    Addressee addressee = entry.getValue();
                    if (addressee.isChecked()) {
                        persenalAddrGroup.setHasSelected(true);
                        // One checked member is enough to flag the group.
                        break;
                    }

                }

            }
        }
        final int maxGroupSize = maxGroupSize();
        // Example with maxGroupSize 2 and five groups: indices 0 and 1 show inline, the more
        // button appears, and indices 2 to 4 are saved for the popup. With exactly two groups,
        // both show inline and the button is hidden.
        if (persenalAddrGroups.size() > maxGroupSize) {
            // subList returns a view backed by the original list rather than a copy.
            mView.showDisplayGroups(persenalAddrGroups.subList(0, maxGroupSize), isFirst);
            mView.showMoreButton();
            saveMoreAddrGroups(persenalAddrGroups);
        } else {
            if (persenalAddrGroups.size() > 0) {

                mView.showDisplayGroups(persenalAddrGroups, isFirst);
            } else {
                // Zero groups shows the empty-state view, and the more button is hidden below.
                mView.showNoMemberView();

            }
            mView.hideMoreButton();

        }
    }

    @Override
    public void loadMoreAddrGroups() {
        // Shows whatever saveMoreAddrGroups stored last, which is null if no load has overflowed
        // yet.
        mView.showMoreGroups(addresseeGroups);
    }

    private void saveMoreAddrGroups(List<? extends AddresseeGroup> personalAddrGroups) {
        final int maxGroupSize = maxGroupSize();
        // Repeats the caller's size test, so addresseeGroups is only assigned when there is
        // overflow.
        if (personalAddrGroups.size() > maxGroupSize) {
            addresseeGroups = personalAddrGroups.subList(maxGroupSize, personalAddrGroups.size());
        }

    }



    @Override
    public void selectMember(String groupId,String id, boolean isSelected) {
        shortMsgRepository.selectMember(groupId,id, isSelected);

    }

    @Override
    public void refresh() {
        // Shows the loading state, then reloads the group recorded by the last loadMembers call.
        mView.showLoading();
        loadMembers(shortMsgRepository.getCurrentGroupId());
    }

}
