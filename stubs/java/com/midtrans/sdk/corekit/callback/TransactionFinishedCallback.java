/*
 * Stand-in for the payment gateway SDK (billing), which is not rebuilt: it answers unpaid.
 * Gets the outcome of the payment flow.
 */
package com.midtrans.sdk.corekit.callback;

import com.midtrans.sdk.corekit.models.snap.TransactionResult;

public interface TransactionFinishedCallback {
    void onTransactionFinished(TransactionResult result);
}
