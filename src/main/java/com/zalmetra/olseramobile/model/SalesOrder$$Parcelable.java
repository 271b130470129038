/*
 * Moves one SalesOrder, its list of SalesOrderItem and each item's list of SalesOrderComboItem
 * into an Android Parcel and back. Sending starts at writeToParcel, which writes a presence flag
 * and then descends through the three write helpers. Receiving starts at CREATOR.createFromParcel,
 * whose constructor reads that flag and descends through the three read helpers. SalesOrder's
 * fields are reached through InjectionUtil by name string, while item and combo fields are mostly
 * assigned directly. Both lists are sent as a count (-1 for null), and each element is preceded by
 * its own -1 or 1 flag.
 */
package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.parceler.ParcelWrapper;

/**
 * Wraps one SalesOrder for transport in an Android Parcel. The layout is a flat run of values with
 * no field tags. writecom_zalmetra_olseramobile_model_SalesOrder and
 * readcom_zalmetra_olseramobile_model_SalesOrder must therefore visit the same fields in the same
 * order with the same types. A single swapped line shifts every later value.
 */
public class SalesOrder$$Parcelable
    implements Parcelable, ParcelWrapper<com.zalmetra.olseramobile.model.SalesOrder>
{

    /**
     * The wrapped order, which may be null and is then sent as the -1 flag. It is set once by
     * whichever constructor runs and is only read after that.
     */
    private com.zalmetra.olseramobile.model.SalesOrder salesOrder$$0;
    /**
     * Android rebuilds instances from a parcel through this static CREATOR field. createFromParcel
     * hands the parcel to the reading constructor, so the parcel must be positioned at the
     * presence flag that writeToParcel wrote.
     */
    public static final android.os.Parcelable.Creator<SalesOrder$$Parcelable> CREATOR = new android.os.Parcelable.Creator<SalesOrder$$Parcelable>() {


            public SalesOrder$$Parcelable createFromParcel(Parcel parcel)
            {
                return new SalesOrder$$Parcelable(parcel);
            }

            // Returns an array of the requested length with every slot null. Nothing is read from
            // a parcel here.
            public SalesOrder$$Parcelable[] newArray(int size)
            {
                return new SalesOrder$$Parcelable[size];
            }
        }
;

    /**
     * Sending side: wraps an existing order, which may be null, ready for writeToParcel.
     */
    public SalesOrder$$Parcelable(com.zalmetra.olseramobile.model.SalesOrder salesorder)
    {
        salesOrder$$0 = salesorder;
    }

    /**
     * Receiving side. The int flag is read first: -1 gives a null order, and any other value means
     * the order's fields follow at once and are read in full.
     */
    public SalesOrder$$Parcelable(Parcel parcel)
    {
        com.zalmetra.olseramobile.model.SalesOrder salesorder;
        if(parcel.readInt() == -1)
            salesorder = null;
        else
            salesorder = readcom_zalmetra_olseramobile_model_SalesOrder(parcel);
        salesOrder$$0 = salesorder;
    }

    /**
     * 0 tells Android the contents carry no file descriptors or other special objects.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the order passed to the constructor or the one rebuilt from the parcel. It is null
     * when the flag read was -1.
     */
    public com.zalmetra.olseramobile.model.SalesOrder getParcel()
    {
        return salesOrder$$0;
    }

    /**
     * A non-null order is preceded by 1 so the reading constructor, which tests only for -1, goes
     * on to read fields. Example: a null order costs one int (-1), while a present order costs the
     * int 1 followed by its full field run.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        if(salesOrder$$0 == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            writecom_zalmetra_olseramobile_model_SalesOrder(salesOrder$$0, parcel, flags);
        }
    }

    private com.zalmetra.olseramobile.model.SalesOrder readcom_zalmetra_olseramobile_model_SalesOrder(Parcel parcel)
    {
        com.zalmetra.olseramobile.model.SalesOrder salesorder;
        // SalesOrder needs a no-argument constructor here. Each field set below then overwrites
        // whatever that constructor left.
        salesorder = new com.zalmetra.olseramobile.model.SalesOrder();
        // Each field is found by the name string passed here, so renaming a SalesOrder field
        // without changing its string still compiles, and the mismatch shows only when this code
        // runs. Values must be consumed in exactly the order
        // writecom_zalmetra_olseramobile_model_SalesOrder produced them.
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "fOrderDate", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentModeId", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "btBankAccountNo2", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "shippingServiceType", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "isPaidDesc", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "notes", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "btBankAccountName", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentClientKey", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "fPaymentAmount", parcel.readString());
        // discountAmount is the first double in the run. It is boxed for setField and must be read
        // with readDouble because the writer used writeDouble at this position.
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "discountAmount", Double.valueOf(parcel.readDouble()));
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "fTaxAmount", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "shippingPostalCode", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentRef", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "fPaymentAmount2", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentModeName2", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "dropShipContactPhone", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "fShippingCost", parcel.readString());
        // id is a long. Reading it with any other type would misalign every value after it.
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "id", Long.valueOf(parcel.readLong()));
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "shippingStateName", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "orderNo", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "shippingCost", Double.valueOf(parcel.readDouble()));
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentTypeName2", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentModeId2", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentInstructions", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "btBankAccountName2", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentFromBank", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "shippingCourierName", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "totalAmount", Double.valueOf(parcel.readDouble()));
        // isPaid is the only int-valued field in the order's own run, apart from list counts and
        // flags.
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "isPaid", Integer.valueOf(parcel.readInt()));
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "shippingTo", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "shippingTrackNo", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "fShippingDate", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "dropShipSenderName", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentTypeId2", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "taxAmount", Double.valueOf(parcel.readDouble()));
        // orderDate crosses as a Serializable object, so it is read with readSerializable and cast
        // back to Date.
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "orderDate", (Date)parcel.readSerializable());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "btBankName2", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentModeName", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "status", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentInstructions2", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentAmount2", Double.valueOf(parcel.readDouble()));
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "fOrderAmount", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "fTotalAmount", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "shippingCityName", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentAmount", Double.valueOf(parcel.readDouble()));
        // This is the list header from the writer: -1 for a null orderItems, otherwise the element
        // count. Example: 0 gives an empty list, and 3 makes the loop below run three times.
        int size = parcel.readInt();
        ArrayList<com.zalmetra.olseramobile.model.SalesOrderItem> arraylist;
        // Any negative count yields null, not only -1.
        if(size < 0)
        {
            arraylist = null;
        } else
        {
            arraylist = new ArrayList<com.zalmetra.olseramobile.model.SalesOrderItem>();
            int index = 0;
            while(index < size) 
            {
                com.zalmetra.olseramobile.model.SalesOrderItem salesorderitem;
                // Each element carries its own flag. -1 puts a null back at the same index, and
                // any other value means an item's fields follow.
                if(parcel.readInt() == -1)
                    salesorderitem = null;
                else
                    salesorderitem = readcom_zalmetra_olseramobile_model_SalesOrderItem(parcel);
                arraylist.add(salesorderitem);
                index++;
            }
        }
        // By now every element's values have been consumed, so the next read lands on taxName, the
        // first value the writer put after the list.
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "orderItems", arraylist);
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "taxName", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "shippingSubdistrictName", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "orderAmount", Double.valueOf(parcel.readDouble()));
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentTypeId", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "fPaymentDate", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "shippingCountryName", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "btBankAccountNo", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "dropShipStoreName", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "fDiscountAmount", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "discountTitle", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "statusDesc", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentTypeName", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "paymentPayee", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "shippingPhone", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "discountCode", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "shippingAddress", parcel.readString());
        org.parceler.InjectionUtil.setField(SalesOrder.class, salesorder, "btBankName", parcel.readString());
        // btBankName was the last value the writer emitted for an order, so the parcel now sits
        // just past this order.
        return salesorder;
    }

    /**
     * Mirrors writecom_zalmetra_olseramobile_model_SalesOrderItem field by field. Fields are
     * assigned directly, except products, which goes through InjectionUtil.
     */
    private com.zalmetra.olseramobile.model.SalesOrderItem readcom_zalmetra_olseramobile_model_SalesOrderItem(Parcel parcel)
    {
        com.zalmetra.olseramobile.model.SalesOrderItem salesorderitem;
        salesorderitem = new com.zalmetra.olseramobile.model.SalesOrderItem();
        // productId through productName are assigned straight to the item's fields, in the
        // writer's order.
        salesorderitem.productId = parcel.readLong();
        salesorderitem.productVariantId = parcel.readLong();
        salesorderitem.productVariantName = parcel.readString();
        salesorderitem.fPrice = parcel.readString();
        salesorderitem.photo = parcel.readString();
        salesorderitem.productName = parcel.readString();
        // This uses the same header rule as orderItems: a negative count gives a null products
        // list, otherwise that many flagged elements follow.
        int size = parcel.readInt();
        ArrayList<com.zalmetra.olseramobile.model.SalesOrderComboItem> arraylist;
        if(size < 0)
        {
            arraylist = null;
        } else
        {
            arraylist = new ArrayList<com.zalmetra.olseramobile.model.SalesOrderComboItem>();
            for(int index = 0; index < size; index++)
            {
                com.zalmetra.olseramobile.model.SalesOrderComboItem salesordercomboitem;
                // -1 keeps a null combo entry in place, and any other flag means a combo is read.
                if(parcel.readInt() == -1)
                    salesordercomboitem = null;
                else
                    salesordercomboitem = readcom_zalmetra_olseramobile_model_SalesOrderComboItem(parcel);
                arraylist.add(salesordercomboitem);
            }
        }

        org.parceler.InjectionUtil.setField(SalesOrderItem.class, salesorderitem, "products", arraylist);
        // Reading resumes after the whole products list, starting with productSKU.
        salesorderitem.productSKU = parcel.readString();
        salesorderitem.price = parcel.readDouble();
        salesorderitem.qty = parcel.readDouble();
        salesorderitem.id = parcel.readLong();
        salesorderitem.productVariantSKU = parcel.readString();
        salesorderitem.productComboId = parcel.readLong();
        salesorderitem.productComboName = parcel.readString();
        return salesorderitem;
    }

    /**
     * Mirrors writecom_zalmetra_olseramobile_model_SalesOrderComboItem: eight flat fields and no
     * nested list.
     */
    private com.zalmetra.olseramobile.model.SalesOrderComboItem readcom_zalmetra_olseramobile_model_SalesOrderComboItem(Parcel parcel)
    {
        com.zalmetra.olseramobile.model.SalesOrderComboItem salesordercomboitem;
        salesordercomboitem = new com.zalmetra.olseramobile.model.SalesOrderComboItem();
        salesordercomboitem.productSKU = parcel.readString();
        salesordercomboitem.productId = parcel.readLong();
        salesordercomboitem.productVariantId = parcel.readLong();
        salesordercomboitem.qty = parcel.readDouble();
        salesordercomboitem.productVariantName = parcel.readString();
        salesordercomboitem.id = parcel.readLong();
        salesordercomboitem.productVariantSKU = parcel.readString();
        salesordercomboitem.productName = parcel.readString();
        return salesordercomboitem;
    }

    /**
     * Visits the same field names as the reader, in the same order. getField looks each value up
     * by name, and its first argument gives the expected type.
     */
    private void writecom_zalmetra_olseramobile_model_SalesOrder(com.zalmetra.olseramobile.model.SalesOrder salesorder, Parcel parcel, int flags)
    {
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "fOrderDate"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentModeId"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "btBankAccountNo2"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "shippingServiceType"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "isPaidDesc"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "notes"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "btBankAccountName"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentClientKey"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "fPaymentAmount"));
        // Double.TYPE names the primitive double. getField returns the value boxed, and
        // doubleValue unboxes it for writeDouble.
        parcel.writeDouble(org.parceler.InjectionUtil.getField(Double.TYPE, SalesOrder.class, salesorder, "discountAmount").doubleValue());
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "fTaxAmount"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "shippingPostalCode"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentRef"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "fPaymentAmount2"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentModeName2"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "dropShipContactPhone"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "fShippingCost"));
        // The order id is written as a long, matching readLong in the reader.
        parcel.writeLong(org.parceler.InjectionUtil.getField(Long.TYPE, SalesOrder.class, salesorder, "id").longValue());
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "shippingStateName"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "orderNo"));
        parcel.writeDouble(org.parceler.InjectionUtil.getField(Double.TYPE, SalesOrder.class, salesorder, "shippingCost").doubleValue());
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentTypeName2"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentModeId2"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentInstructions"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "btBankAccountName2"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentFromBank"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "shippingCourierName"));
        parcel.writeDouble(org.parceler.InjectionUtil.getField(Double.TYPE, SalesOrder.class, salesorder, "totalAmount").doubleValue());
        // isPaid is written as an int, matching readInt in the reader.
        parcel.writeInt(org.parceler.InjectionUtil.getField(Integer.TYPE, SalesOrder.class, salesorder, "isPaid").intValue());
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "shippingTo"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "shippingTrackNo"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "fShippingDate"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "dropShipSenderName"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentTypeId2"));
        parcel.writeDouble(org.parceler.InjectionUtil.getField(Double.TYPE, SalesOrder.class, salesorder, "taxAmount").doubleValue());
        // The Date is written with Java serialization, and the reader casts the result of
        // readSerializable back to Date.
        parcel.writeSerializable(org.parceler.InjectionUtil.getField(Date.class, SalesOrder.class, salesorder, "orderDate"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "btBankName2"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentModeName"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "status"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentInstructions2"));
        parcel.writeDouble(org.parceler.InjectionUtil.getField(Double.TYPE, SalesOrder.class, salesorder, "paymentAmount2").doubleValue());
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "fOrderAmount"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "fTotalAmount"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "shippingCityName"));
        parcel.writeDouble(org.parceler.InjectionUtil.getField(Double.TYPE, SalesOrder.class, salesorder, "paymentAmount").doubleValue());
        // A null orderItems writes only -1 and no elements. The reader turns that back into null,
        // not into an empty list.
        if(org.parceler.InjectionUtil.getField(List.class, SalesOrder.class, salesorder, "orderItems") == null)
            parcel.writeInt(-1);
        else
        {
            // The count written here must equal the number of elements the loop writes, because
            // the reader runs exactly this many iterations. Example: a list [item, null] writes 2,
            // then 1 plus the item's fields, then -1.
            parcel.writeInt(org.parceler.InjectionUtil.getField(List.class, SalesOrder.class, salesorder, "orderItems").size());
            Iterator iterator = org.parceler.InjectionUtil.getField(List.class, SalesOrder.class, salesorder, "orderItems").iterator();
            // The loop runs until the iterator is exhausted, and the break at its top is its only
            // exit.
            do
            {
                if(!iterator.hasNext())
                    break;
                com.zalmetra.olseramobile.model.SalesOrderItem salesorderitem = (com.zalmetra.olseramobile.model.SalesOrderItem)iterator.next();
                // A null element is written as a -1 flag so list positions survive the round trip.
                if(salesorderitem == null)
                {
                    parcel.writeInt(-1);
                } else
                {
                    parcel.writeInt(1);
                    // flags is passed down unchanged to the nested writer.
                    writecom_zalmetra_olseramobile_model_SalesOrderItem(salesorderitem, parcel, flags);
                }
            } while(true);
        }
        // These fields follow the item list, matching the read order after the list in
        // readcom_zalmetra_olseramobile_model_SalesOrder.
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "taxName"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "shippingSubdistrictName"));
        // orderAmount is the only double written after the list, and the reader expects it third
        // after the list.
        parcel.writeDouble(org.parceler.InjectionUtil.getField(Double.TYPE, SalesOrder.class, salesorder, "orderAmount").doubleValue());
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentTypeId"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "fPaymentDate"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "shippingCountryName"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "btBankAccountNo"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "dropShipStoreName"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "fDiscountAmount"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "discountTitle"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "statusDesc"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentTypeName"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "paymentPayee"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "shippingPhone"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "discountCode"));
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "shippingAddress"));
        // btBankName closes the order's run and is the last value the reader consumes for it.
        parcel.writeString(org.parceler.InjectionUtil.getField(String.class, SalesOrder.class, salesorder, "btBankName"));
    }

    /**
     * The field order must match readcom_zalmetra_olseramobile_model_SalesOrderItem exactly,
     * including the products list sitting between productName and productSKU.
     */
    private void writecom_zalmetra_olseramobile_model_SalesOrderItem(com.zalmetra.olseramobile.model.SalesOrderItem salesorderitem, Parcel parcel, int flags)
    {
        // Item fields are read straight from the object, starting with the two long ids.
        parcel.writeLong(salesorderitem.productId);
        parcel.writeLong(salesorderitem.productVariantId);
        parcel.writeString(salesorderitem.productVariantName);
        parcel.writeString(salesorderitem.fPrice);
        parcel.writeString(salesorderitem.photo);
        parcel.writeString(salesorderitem.productName);
        // products is reached by name through InjectionUtil, like the order's fields. A null list
        // writes -1 and no entries.
        if(org.parceler.InjectionUtil.getField(List.class, SalesOrderItem.class, salesorderitem, "products") == null)
        {
            parcel.writeInt(-1);
        } else
        {
            // The count comes first, then one flag and one combo per element, mirrored by the
            // reader's loop.
            parcel.writeInt(org.parceler.InjectionUtil.getField(List.class, SalesOrderItem.class, salesorderitem, "products").size());
            Iterator iterator = org.parceler.InjectionUtil.getField(List.class, SalesOrderItem.class, salesorderitem, "products").iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                com.zalmetra.olseramobile.model.SalesOrderComboItem salesordercomboitem = (com.zalmetra.olseramobile.model.SalesOrderComboItem)iterator.next();
                // A null combo is written as -1 so the reader keeps a null at that index.
                if(salesordercomboitem == null)
                {
                    parcel.writeInt(-1);
                } else
                {
                    parcel.writeInt(1);
                    writecom_zalmetra_olseramobile_model_SalesOrderComboItem(salesordercomboitem, parcel, flags);
                }
            } while(true);
        }
        // Writing continues after the products list, starting with productSKU as the reader
        // expects.
        parcel.writeString(salesorderitem.productSKU);
        parcel.writeDouble(salesorderitem.price);
        parcel.writeDouble(salesorderitem.qty);
        parcel.writeLong(salesorderitem.id);
        parcel.writeString(salesorderitem.productVariantSKU);
        parcel.writeLong(salesorderitem.productComboId);
        parcel.writeString(salesorderitem.productComboName);
    }

    /**
     * The combo layout is productSKU, productId, productVariantId, qty, productVariantName, id,
     * productVariantSKU, productName. readcom_zalmetra_olseramobile_model_SalesOrderComboItem
     * consumes exactly this sequence.
     */
    private void writecom_zalmetra_olseramobile_model_SalesOrderComboItem(com.zalmetra.olseramobile.model.SalesOrderComboItem salesordercomboitem, Parcel parcel, int flags)
    {
        parcel.writeString(salesordercomboitem.productSKU);
        parcel.writeLong(salesordercomboitem.productId);
        parcel.writeLong(salesordercomboitem.productVariantId);
        // qty is a double here, as it is on SalesOrderItem.
        parcel.writeDouble(salesordercomboitem.qty);
        parcel.writeString(salesordercomboitem.productVariantName);
        parcel.writeLong(salesordercomboitem.id);
        parcel.writeString(salesordercomboitem.productVariantSKU);
        parcel.writeString(salesordercomboitem.productName);
    }

}
