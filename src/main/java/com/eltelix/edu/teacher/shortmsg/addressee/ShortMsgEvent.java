/*
 * Event carrying a receiver name and an event type. A fragment compares the receiver with its own
 * tag and acts on the type.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

public class ShortMsgEvent {

    private  String reciever ;

    /**
     * Names for the eventType values; PersonalAddrFragment handles 1 and 2.
     */
    public interface Event {

        int SELECT_ALL = 1 ;

        int CHANGE_TYPE = 2;

        int SEND_SUCCESS = 3;

    }

    private int eventType ;

    public ShortMsgEvent(String reciever, int eventType) {
        this.reciever = reciever;
        this.eventType = eventType;
    }

    public String getReciever() {
        return reciever;
    }

    public void setReciever(String reciever) {
        this.reciever = reciever;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
