package com.zalmetra.olseramobile.model;

/**
 * A country; id is its code, e.g. "ID".
 */
public class Country {
    String id;

    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
