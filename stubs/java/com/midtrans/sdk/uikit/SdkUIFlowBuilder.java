/*
 * Stand-in for the payment gateway SDK (billing), which is not rebuilt: it answers unpaid.
 * Sets up MidtransSDK with the callback that gets the outcome of the payment flow.
 */
package com.midtrans.sdk.uikit;

import android.content.Context;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.core.UIKitCustomSetting;

public class SdkUIFlowBuilder {

    private final TransactionFinishedCallback callback;

    private SdkUIFlowBuilder(TransactionFinishedCallback callback) {
        this.callback = callback;
    }

    public static SdkUIFlowBuilder init(Context context, String clientKey, String merchantUrl,
                                        TransactionFinishedCallback callback) {
        return new SdkUIFlowBuilder(callback);
    }

    public SdkUIFlowBuilder enableLog(boolean enableLog) {
        return this;
    }

    public SdkUIFlowBuilder useBuiltInTokenStorage(boolean useBuiltInTokenStorage) {
        return this;
    }

    public SdkUIFlowBuilder setUIkitCustomSetting(UIKitCustomSetting setting) {
        return this;
    }

    public void buildSDK() {
        MidtransSDK.getInstance().setTransactionFinishedCallback(callback);
    }
}
