// Stand-in for the Easemob chat SDK's EMContactManager: a contact added is listed at once, as if accepted.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private final List<String> contacts = new ArrayList<>();
    private final List<String> blackList = new ArrayList<>();

    public synchronized void addContact(String username, String reason) {
        if (!contacts.contains(username)) {
            contacts.add(username);
        }
    }

    public synchronized List<String> getAllContactsFromServer() {
        return new ArrayList<>(contacts);
    }

    public synchronized List<String> getBlackListUsernames() {
        return new ArrayList<>(blackList);
    }
}
