/*
 * Read-only participant with server id, external id and name. It has no setters or constructor, so
 * its fields are filled only reflectively.
 */
package com.calvofen.sdk.models;

public class Participant {
    private String id;
    private String externalId;
    private String name;

    public String getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getName() {
        return name;
    }
}
