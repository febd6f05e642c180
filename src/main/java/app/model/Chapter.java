/*
 * Holds one chapter's number, name and ScoreItem sections, defaulting to "0", an empty name and an
 * empty list; getSections hands out the live list, and there is no setter for it.
 */
package app.model;

import core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class Chapter extends BaseModel {

    String number="0";

    String name="";

    List<ScoreItem> sections=new ArrayList<>();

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

    public List<ScoreItem> getSections() {
        return sections;
    }
}
