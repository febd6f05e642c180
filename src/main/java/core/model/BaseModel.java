/*
 * Gives every model a server id that starts as an empty string rather than null, so getId returns
 * null only after setId(null); the fixed serialVersionUID lets stored copies be read back.
 */
package core.model;

import java.io.Serializable;

/**
 * Base of the models: serializable, so models can be passed as intent extras and stored in
 * preferences, and identified by the server's id.
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    String id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
