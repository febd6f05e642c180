/*
 * Holds a section's name and its score as text, with the score defaulting to "0" when never set.
 */
package app.model;

import core.model.BaseModel;

public class ScoreItem extends BaseModel {

    String name="";

    String score="0";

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
}
