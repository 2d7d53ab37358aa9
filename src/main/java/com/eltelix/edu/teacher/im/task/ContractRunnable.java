/*
 * Refreshes the caller's contact map in place from the local friends query, then posts
 * CONTRACT_UPDATE_UI. The map is cleared first, so keys missing from the new result do not
 * survive. The query argument is always "1", and the type passed in is used only in the log line.
 */
package com.eltelix.edu.teacher.im.task;

import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.model.MemberBean;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.utils.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ContractRunnable implements Runnable {
    private static final String TAG = ContractRunnable.class.getSimpleName();

    /**
     * The constructor replaces this TreeMap with the caller's map, so key order depends on the map
     * the caller passes in.
     */
    private Map<String, List<MemberBean>> contractMap = new TreeMap<String, List<MemberBean>>();
    private int flag;

    public ContractRunnable(Map<String, List<MemberBean>> member, int type) {
        contractMap = member;
        flag = type;
    }

    @Override
    public void run() {
        contractMap.clear();
        contractMap.putAll(CzingDBDAO.queryfriends("1"));
        Log.d(TAG, "-------------------------------------------------flag===" + flag);
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_UPDATE_UI);

    }

}
