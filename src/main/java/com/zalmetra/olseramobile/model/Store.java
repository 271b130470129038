/*
 * Holds the shop's profile, with every field mapped to its JSON key through SerializedName. The
 * getters return the fields unchanged. The settings are ints, not booleans, so callers compare
 * them themselves. The address is split into country, state and city, each held as an id plus a
 * name, with id types matching the Country, State and City classes.
 */
package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * The shop the app serves, as store/sync sends it: its address, its settings (0/1 flags), its
 * currency and tax, and the phone and email that customers can reach it at.
 */
public class Store {
    @SerializedName("id")
    long id;

    @SerializedName("name")
    String name;

    @SerializedName("address")
    String address;

    @SerializedName("postal_code")
    String postalCode;

    /**
     * A String code, unlike the long state and city ids.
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

    @SerializedName("phone")
    String phone;

    @SerializedName("email")
    String email;

    @SerializedName("currency_id")
    String currencyId;

    @SerializedName("tax_name")
    String taxName;

    /**
     * The tax on an order, as a percentage of its subtotal less the discount.
     */
    @SerializedName("tax_percent")
    double taxPercent;

    /**
     * Returned as the raw int by its getter, so any value other than 0 or 1 passes through
     * unchanged.
     */
    @SerializedName("allow_customer_view_stock")
    int allowCustomerViewStock;

    @SerializedName("shipping_self_pickup")
    int shippingSelfPickup;

    @SerializedName("dropship_enabled")
    int dropshipEnabled;

    @SerializedName("blocked_customer_registration")
    int blockedCustomerRegistration;

    @SerializedName("signin_required")
    int signinRequired;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getTaxName() {
        return taxName;
    }

    /**
     * By the field's rule, a subtotal of 100000, a discount of 10000 and taxPercent 10 give a tax
     * of 9000.
     */
    public double getTaxPercent() {
        return taxPercent;
    }

    public int getAllowCustomerViewStock() {
        return allowCustomerViewStock;
    }

    public int getShippingSelfPickup() {
        return shippingSelfPickup;
    }

    public int getDropshipEnabled() {
        return dropshipEnabled;
    }

    public int getBlockedCustomerRegistration() {
        return blockedCustomerRegistration;
    }

    public int getSigninRequired() {
        return signinRequired;
    }
}
