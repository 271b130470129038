package com.zalmetra.olseramobile.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * One courier service offered for the order: type is the service code, totalTariff the cost for
 * the order's weight, etdDays the delivery estimate.
 */
@Parcel
public class ShippingRate {
    String id;

    @SerializedName("courier_id")
    String courierId;

    @SerializedName("courier_name")
    String courierName;

    String type;

    @SerializedName("type_name")
    String typeName;

    @SerializedName("etd_days")
    String etdDays;

    double tariff;

    @SerializedName("weight_of_tariff")
    double weightOfTariff;

    @SerializedName("total_weight")
    double totalWeight;

    @SerializedName("total_tariff")
    double totalTariff;

    public String getCourierId() {
        return courierId;
    }

    public String getCourierName() {
        return courierName;
    }

    public String getType() {
        return type;
    }

    public String getEtdDays() {
        return etdDays;
    }

    public double getTotalTariff() {
        return totalTariff;
    }
}
