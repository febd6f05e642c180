/*
 * List requests read this cursor. A refresh resets it to the first page; loading more sets the
 * start to the row after those already loaded. The reply size is then compared with getSum to
 * learn whether more rows exist.
 */
package com.selnovia.common.model;

import core.model.BaseModel;

/**
 * Paging and filter values of a list request: the 1-based position of the first row, the page
 * size, a date range and a course. The id is the category of a resource list.
 */
public class QueryCondition extends BaseModel {
    /**
     * The first-page test compares with this same text, so setStart("1") also counts as the first
     * page.
     */
    private static final String FIRST = "1";

    private String startId = FIRST;
    /**
     * Fixed at 20, since nothing here changes it.
     */
    private int sum = 20;
    /**
     * Empty dates send no date filter.
     */
    private String startDate = "";
    private String endDate = "";
    private String courseId = "";

    /**
     * Back to the first page.
     */
    public void resetPage() {
        startId = FIRST;
    }

    /**
     * Position of the first row wanted, e.g. "21" after 20 loaded rows.
     */
    public void setStart(String startId) {
        this.startId = startId;
    }

    public String getStartId() {
        return startId;
    }

    public boolean isFirstPage() {
        // String equality, so "01" is not the first page.
        return FIRST.equals(startId);
    }

    /**
     * Page size: a page with fewer rows is the last one.
     */
    public int getSum() {
        return sum;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
