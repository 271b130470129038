/*
 * Holds the customer account as Gson maps it. Its address is split into country, state, city and
 * subdistrict, each held as an id plus a name. The class has only getters. A signed-out user is
 * one with id 0, which is also what Gson leaves when the JSON has no id.
 */
package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in customer and the address stored on the account. An id of 0 means signed out.
 */
public class User {
    @SerializedName("id")
    long id;

    @SerializedName("name")
    String name;

    @SerializedName("email")
    String email;

    @SerializedName("phone")
    String phone;

    @SerializedName("address")
    String address;

    @SerializedName("postal_code")
    String postalCode;

    /**
     * A String code like Country's id, while the lower levels use long ids.
     */
    @SerializedName("country_id")
    String countryId;

    @SerializedName("country_name")
    String countryName;

    @SerializedName("state_id")
    long stateId;

    @SerializedName("state_name")
    String stateName;

    @SerializedName("city_id")
    long cityId;

    @SerializedName("city_name")
    String cityName;

    /**
     * Store's address stops at the city, while the user's address goes one level further.
     */
    @SerializedName("subdistrict_id")
    long subdistrictId;

    @SerializedName("subdistrict_name")
    String subdistrictName;

    /**
     * Compare with 0 to test sign-in; a missing id reads as 0 and so as signed out.
     */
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
        return postalCode;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public long getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public long getSubdistrictId() {
        return subdistrictId;
    }

    public String getSubdistrictName() {
        return subdistrictName;
    }
}
