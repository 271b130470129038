/*
 * Stand-in for the payment gateway SDK (billing), which is not rebuilt: it answers unpaid.
 * One line of a payment.
 */
package com.midtrans.sdk.corekit.models;

public class ItemDetails {

    private final String id;
    private final int price;
    private final int quantity;
    private final String name;

    public ItemDetails(String id, int price, int quantity, String name) {
        this.id = id;
        this.price = price;
        this.quantity = quantity;
        this.name = name;
    }
}
