/*
 * Holds a resource's name and date. Both start as empty strings, so a fresh object never reads
 * null.
 */
package com.selnovia.common.model;

import core.model.BaseModel;

/**
 * A resource of a knowledge point, listed by ResourceListRequest and opened as a page.
 */
public class CourseResource extends BaseModel {
    private String name = "";
    private String date = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
