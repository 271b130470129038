package com.zalmetra.olseramobile.model;

/**
 * The signed-in customer and the address stored on the account. An id of 0 means signed out.
 */
public class User {
    long id;

    String name;

    String email;

    String phone;

    String address;

    String postal_code;

    String country_id;

    String country_name;

    long state_id;

    String state_name;

    long city_id;

    String city_name;

    long subdistrict_id;

    String subdistrict_name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getPostalCode() {
        return postal_code;
    }

    public String getCountryId() {
        return country_id;
    }

    public String getCountryName() {
        return country_name;
    }

    public long getStateId() {
        return state_id;
    }

    public String getStateName() {
        return state_name;
    }

    public long getCityId() {
        return city_id;
    }

    public String getCityName() {
        return city_name;
    }

    public long getSubdistrictId() {
        return subdistrict_id;
    }

    public String getSubdistrictName() {
        return subdistrict_name;
    }
}
