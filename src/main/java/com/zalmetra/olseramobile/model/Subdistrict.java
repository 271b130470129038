package com.zalmetra.olseramobile.model;

/**
 * A subdistrict of a city.
 */
public class Subdistrict {
    long id;

    String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
