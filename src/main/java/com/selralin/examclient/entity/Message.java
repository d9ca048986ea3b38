/*
 * Plain holder for one message: a string ID, its text, and its time as a java.util.Date, where
 * ContactUs keeps its time as a string.
 */
package com.selralin.examclient.entity;

import java.util.Date;

public class Message {

    private String ID;
    private String MessageContent;

    private Date MessageTime;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getMessageContent() {
        return MessageContent;
    }

    public void setMessageContent(String messageContent) {
        MessageContent = messageContent;
    }

    public Date getMessageTime() {
        return MessageTime;
    }

    public void setMessageTime(Date messageTime) {
        MessageTime = messageTime;
    }
}
