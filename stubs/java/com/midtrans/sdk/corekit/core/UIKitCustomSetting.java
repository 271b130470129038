/*
 * Stand-in for the payment gateway SDK (billing), which is not rebuilt: it answers unpaid.
 * Settings of the payment screens.
 */
package com.midtrans.sdk.corekit.core;

public class UIKitCustomSetting {

    private boolean showPaymentStatus;

    public void setShowPaymentStatus(boolean showPaymentStatus) {
        this.showPaymentStatus = showPaymentStatus;
    }
}
