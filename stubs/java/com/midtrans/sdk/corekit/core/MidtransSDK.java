/*
 * Stand-in for the payment gateway SDK (billing), which is not rebuilt: it answers unpaid.
 * The SDK set up by SdkUIFlowBuilder. Its payment flow shows no payment screen and ends
 * cancelled: the callback gets, on the main thread, a result with no response whose
 * isTransactionCanceled() is true.
 */
package com.midtrans.sdk.corekit.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

public final class MidtransSDK {

    private static final MidtransSDK instance = new MidtransSDK();

    private TransactionFinishedCallback callback;
    private TransactionRequest transactionRequest;

    private MidtransSDK() {
    }

    public static MidtransSDK getInstance() {
        return instance;
    }

    /**
     * Called by SdkUIFlowBuilder.buildSDK().
     */
    public void setTransactionFinishedCallback(TransactionFinishedCallback callback) {
        this.callback = callback;
    }

    public void setTransactionRequest(TransactionRequest transactionRequest) {
        this.transactionRequest = transactionRequest;
    }

    public void startPaymentUiFlow(Context context) {
        if (callback == null || transactionRequest == null) {
            throw new IllegalStateException("SDK not built or no transaction request set");
        }
        final TransactionFinishedCallback finishedCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishedCallback.onTransactionFinished(new TransactionResult(null, null, true));
            }
        });
    }
}
