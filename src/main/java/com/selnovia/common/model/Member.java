/*
 * Plain holder of a user's membership values, one getter and setter per field and no logic of its
 * own. Implementing Serializable lets any object that holds it be written with Java serialization.
 * Strings start empty and the status starts at 0, so a fresh Member reads as never opened, with no
 * prices and no notice. Every value is stored as given, with no parsing or range check.
 */
package com.selnovia.common.model;

import java.io.Serializable;

/**
 * Membership state of a user, from the "member" element of the login and member replies.
 */
public class Member implements Serializable {
    /**
     * Last day of the membership.
     */
    private String expireDate = "";
    /**
     * Price of one month.
     */
    private String oneMonth = "";
    /**
     * Price of six months.
     */
    private String sixMonth = "";
    /**
     * 0 never opened, 1 active, 2 expired.
     */
    private int memberStatus;
    /**
     * Whether the account must open membership to use the app.
     */
    private boolean needOpen;
    /**
     * Notice shown when membership must be opened.
     */
    private String content = "";

    /**
     * The date and the prices stay the server's text. Nothing here parses them into dates or
     * numbers.
     */
    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getOneMonth() {
        return oneMonth;
    }

    public void setOneMonth(String oneMonth) {
        this.oneMonth = oneMonth;
    }

    public String getSixMonth() {
        return sixMonth;
    }

    public void setSixMonth(String sixMonth) {
        this.sixMonth = sixMonth;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    /**
     * No check against 0 to 2: any int is kept.
     */
    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public boolean isNeedOpen() {
        return needOpen;
    }

    public void setNeedOpen(boolean needOpen) {
        this.needOpen = needOpen;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
