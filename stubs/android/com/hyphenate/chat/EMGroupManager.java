// Stand-in for the Easemob chat SDK's EMGroupManager.
package com.hyphenate.chat;

public class EMGroupManager {
    /** No chat cloud here, so there are no groups to load. */
    public void loadAllGroups() {
    }
}
