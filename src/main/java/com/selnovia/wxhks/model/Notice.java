/*
 * Models one notice as three strings: title, date and content. Each starts empty, so a getter
 * returns null only after a setter has stored null. The date is kept as text and is never parsed
 * here.
 */
package com.selnovia.wxhks.model;

import core.model.BaseModel;

public class Notice extends BaseModel {
    String title="";
    String date="";
    String content="";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
