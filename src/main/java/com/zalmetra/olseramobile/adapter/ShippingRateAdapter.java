/*
 * Shows each shipping rate as a list row with the courier name as the title and a detail line of
 * currency, tariff, type and estimated days. The constructor loads the Store once from the
 * "pref:store" preferences, and getView reads its currency for every row. Rows are recycled
 * through a ViewHolder kept in the view tag, so the two TextViews are looked up only when a row is
 * first inflated.
 */
package com.zalmetra.olseramobile.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.model.ShippingRate;
import com.zalmetra.olseramobile.model.Store;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ShippingRateAdapter extends ArrayAdapter<ShippingRate> {

    protected static final String TAG = ShippingRateAdapter.class.getSimpleName();

    /**
     * Held as a FragmentActivity so getView can use its layout inflater and string resources.
     */
    private final FragmentActivity context;
    private List<ShippingRate> items;
    /**
     * Loaded once in the constructor, so a currency change saved afterwards is not seen by this
     * adapter.
     */
    private Store store;

    static class ViewHolder {
        public TextView tvTitle, tvDetail;
    }

    public ShippingRateAdapter(FragmentActivity context, List<ShippingRate> items) {
        super(context, R.layout.shipping_rate_list_item, items);

        ComplexPreferences complexPrefenreces = ComplexPreferences.getComplexPreferences(context.getBaseContext(), "pref:store", Context.MODE_PRIVATE);
        this.store = complexPrefenreces.getObject("store", Store.class);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // reuse views
        View rowView = convertView;

        // Uses the device locale's grouping, so 15000 becomes "15,000" in an English locale and
        // "15.000" in an Indonesian one.
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault()); // get a locale based NumberFormat instance

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.shipping_rate_list_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
            viewHolder.tvDetail = (TextView) rowView.findViewById(R.id.tvDetail);

            // The holder is stored on the row so a recycled convertView skips findViewById.
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        ShippingRate shippingRate = getItem(position);

        holder.tvTitle.setText(shippingRate.getCourierName());
        // With currency "IDR", tariff 15000, type "REG" and an ETD of "2-3" in an English locale,
        // this gives "IDR 15,000 (REG, 2-3 " followed by the localized days string and ")".
        holder.tvDetail.setText(String.format("%s %s (%s, %s %s)", store.getCurrencyId(), nf.format(shippingRate.getTotalTariff()), shippingRate.getType(), shippingRate.getEtdDays(), context.getString(R.string.days)));

        return rowView;
    }

    public int getCount() {
        // A null list is shown as an empty list instead of failing.
        return (items == null) ? 0 : items.size();
    }

    public ShippingRate getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable if the list changes.
        return position;
    }
}
