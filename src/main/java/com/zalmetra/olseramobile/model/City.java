package com.zalmetra.olseramobile.model;

/**
 * A city of a state.
 */
public class City {
    long id;

    String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
