/*
 * Name and server address of one school, both starting empty. An empty url handed to
 * AppSession.setServerUrl makes the session fall back to its configured address.
 */
package com.selnovia.common.model;

import core.model.BaseModel;

/**
 * A school of the school list, with the address of its own server.
 */
public class School extends BaseModel {
    private String name = "";
    /**
     * Server address of the school, used as the session's server URL once it is chosen.
     */
    private String url = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
