/*
 * Stand-in for the payment gateway SDK (billing), which is not rebuilt: it answers unpaid.
 * An address of the payer.
 */
package com.midtrans.sdk.corekit.models;

public class UserAddress {

    private String address;
    private String city;
    private String zipcode;
    private int addressType;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }
}
