/*
 * Holds a student's name; toString returns that name, so converting a Student to a string shows
 * only the name.
 */
package app.model;

import core.model.BaseModel;

public class Student extends BaseModel {

    String name="";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;

    }
}
