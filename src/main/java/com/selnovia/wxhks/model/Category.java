/*
 * Models a category node: a text number, a name, an int type defaulting to 1, and a child list
 * that nests categories into a tree.
 */
package com.selnovia.wxhks.model;

import core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class Category extends BaseModel {
    String number="0";
    String name="";
    int type=1;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the live list itself. There is no setter, so children are added through this list.
     */
    public List<Category> getChildren() {
        return children;
    }

    List<Category> children=new ArrayList<>();
}
