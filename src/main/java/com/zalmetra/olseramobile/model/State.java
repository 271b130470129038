package com.zalmetra.olseramobile.model;

/**
 * A state or province of a country.
 */
public class State {
    long id;

    String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
