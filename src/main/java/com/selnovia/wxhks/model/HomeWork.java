/*
 * Models one subject as three strings: name, homework count and teacher id. toString returns only
 * the name, so any widget or concatenation that turns the object into text shows the subject name.
 */
package com.selnovia.wxhks.model;

import core.model.BaseModel;

/**
 * 科目
 */
public class HomeWork extends BaseModel {
    String name="";
    /**
     * The count is held as text, so callers must parse it before doing arithmetic.
     */
    String homeWorkNum="0";
    String teacherId="";

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setIcon(String iconUrl){}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHomeWorkNum() {
        return homeWorkNum;
    }

    public void setHomeWorkNum(String homeWorkNum) {
        this.homeWorkNum = homeWorkNum;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
