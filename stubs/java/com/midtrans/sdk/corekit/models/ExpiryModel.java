/*
 * Stand-in for the payment gateway SDK (billing), which is not rebuilt: it answers unpaid.
 * When a payment expires: a start time and a duration in a unit.
 */
package com.midtrans.sdk.corekit.models;

public class ExpiryModel {

    private String startTime;
    private String unit;
    private int duration;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
