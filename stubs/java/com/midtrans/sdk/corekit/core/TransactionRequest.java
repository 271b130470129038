/*
 * Stand-in for the payment gateway SDK (billing), which is not rebuilt: it answers unpaid.
 * A payment asked for: the order id, the amount and its details.
 */
package com.midtrans.sdk.corekit.core;

import com.midtrans.sdk.corekit.models.CustomerDetails;
import com.midtrans.sdk.corekit.models.ExpiryModel;
import com.midtrans.sdk.corekit.models.ItemDetails;

import java.util.ArrayList;
import java.util.Map;

/**
 * In this stub the request only stores what it is given and nothing reads it back, unlike the SDK,
 * whose request carries these details into its payment screens.
 */
public class TransactionRequest {

    private final String orderId;
    private final double amount;
    private ArrayList<ItemDetails> itemDetails;
    private CustomerDetails customerDetails;
    private String cardClickType;
    private boolean secureCard;
    private Map<String, String> customObject;
    private ExpiryModel expiry;

    public TransactionRequest(String orderId, double amount) {
        this.orderId = orderId;
        this.amount = amount;
    }

    public void setItemDetails(ArrayList<ItemDetails> itemDetails) {
        this.itemDetails = itemDetails;
    }

    public void setCustomerDetails(CustomerDetails customerDetails) {
        this.customerDetails = customerDetails;
    }

    public void setCardPaymentInfo(String cardClickType, boolean secureCard) {
        this.cardClickType = cardClickType;
        this.secureCard = secureCard;
    }

    public void setCustomObject(Map<String, String> customObject) {
        this.customObject = customObject;
    }

    public void setExpiry(ExpiryModel expiry) {
        this.expiry = expiry;
    }
}
