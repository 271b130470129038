package com.zalmetra.olseramobile.model;

/**
 * The shop the app serves, as store/sync sends it: its address, its settings (0/1 flags), its
 * currency and tax, and the phone and email that customers can reach it at.
 */
public class Store {
    long id;

    String name;

    String address;

    String postal_code;

    String country_id;

    String country_name;

    long state_id;

    String state_name;

    long city_id;

    String city_name;

    String phone;

    String email;

    String currency_id;

    String tax_name;

    /**
     * The tax on an order, as a percentage of its subtotal less the discount.
     */
    double tax_percent;

    int allow_customer_view_stock;

    int shipping_self_pickup;

    int dropship_enabled;

    int blocked_customer_registration;

    int signin_required;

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

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCurrencyId() {
        return currency_id;
    }

    public String getTaxName() {
        return tax_name;
    }

    public double getTaxPercent() {
        return tax_percent;
    }

    public int getAllowCustomerViewStock() {
        return allow_customer_view_stock;
    }

    public int getShippingSelfPickup() {
        return shipping_self_pickup;
    }

    public int getDropshipEnabled() {
        return dropship_enabled;
    }

    public int getBlockedCustomerRegistration() {
        return blocked_customer_registration;
    }

    public int getSigninRequired() {
        return signin_required;
    }
}
