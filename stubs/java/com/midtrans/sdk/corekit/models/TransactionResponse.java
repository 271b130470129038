/*
 * Stand-in for the payment gateway SDK (billing), which is not rebuilt: it answers unpaid.
 * The gateway's answer to a payment.
 */
package com.midtrans.sdk.corekit.models;

import java.util.List;

public class TransactionResponse {

    private final String transactionId;
    private final String bank;
    private final String statusMessage;
    private final List<String> validationMessages;

    public TransactionResponse(String transactionId, String bank, String statusMessage, List<String> validationMessages) {
        this.transactionId = transactionId;
        this.bank = bank;
        this.statusMessage = statusMessage;
        this.validationMessages = validationMessages;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getBank() {
        return bank;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public List<String> getValidationMessages() {
        return validationMessages;
    }
}
