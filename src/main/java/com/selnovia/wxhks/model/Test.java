/*
 * Models one unit exam entry: a name, an int status, and strings for time, start time, end time,
 * score, test id and test number. Every string field starts empty. Nothing here parses the times
 * or the score, so callers handle their format and any comparison.
 */
package com.selnovia.wxhks.model;

import core.model.BaseModel;

/**
 * 单元考试
 */
public class Test extends BaseModel {
    String name="";
    /**
     * Status has no initializer, so it is 0 until setStatus runs. What each value means is decided
     * by the code that uses this model.
     */
    int status;
    String time="";
    String startTime="";
    String endTime="";
    String score="";
    String testId="";
    String testNum="";

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestNum() {
        return testNum;
    }

    public void setTestNum(String testNum) {
        this.testNum = testNum;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setIcon(String iconUrl){}

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
