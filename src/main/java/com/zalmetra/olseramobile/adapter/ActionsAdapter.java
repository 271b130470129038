package com.zalmetra.olseramobile.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.SigninActivity;
import com.zalmetra.olseramobile.fragment.BannersFragment;
import com.zalmetra.olseramobile.model.Store;
import com.zalmetra.olseramobile.model.db.Link;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.Query;

/**
 * The drawer menu: a "shop" header, the home page (banners), the store's synced links in view
 * order, then a "settings" header and the account page. Each item is the Uri MainActivity routes;
 * headers have the scheme "grouping" and can't be clicked.
 */
public class ActionsAdapter extends BaseAdapter {
    /**
     * Marks header rows; isHeader checks for this scheme.
     */
    private static final String SCHEME_GROUPING = "grouping";

    private final Context context;
    /**
     * titles and uris always grow together, so index i in one matches index i in the other.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();

    public ActionsAdapter(Context context, Store store) {
        this.context = context;

        addHeader(context.getString(R.string.drawer_shop));
        add(context.getString(R.string.drawer_home), BannersFragment.URI);
        // Links with the same view_order keep id order.
        List<Link> links = Query.many(Link.class, "select * from link where store_id=? order by view_order ASC, id ASC",
                store.getId()).get().asList();
        for (Link link : links) {
            Uri uri = getUri(link);
            // Only links without a URL, of a type not listed in getUri, are dropped.
            if (uri != null) {
                add(link.getTitle(), uri);
            }
        }
        addHeader(context.getString(R.string.drawer_settings));
        add(context.getString(R.string.drawer_account), SigninActivity.URI);
    }

    private void addHeader(String title) {
        // Uri.fromParts builds an opaque Uri, so the header "Shop" becomes "grouping:Shop".
        add(title, Uri.fromParts(SCHEME_GROUPING, title, null));
    }

    private void add(String title, Uri uri) {
        titles.add(title);
        uris.add(uri);
    }

    /**
     * The product link types open a product list, as banners do; any other type opens its URL in
     * the web view, and one without a URL is left out.
     */
    private static Uri getUri(Link link) {
        String title = link.getTitle();
        // String.valueOf turns a null type into "null", which falls to default; a switch on a null
        // String would throw.
        switch (String.valueOf(link.getLinkTypeId())) {
            case "PGR":
                return products("group", "id", String.valueOf(link.getLinkId()), "name", title);
            case "PCL":
                // A collection also carries the link row's own id as "lid".
                return products("collection", "id", String.valueOf(link.getLinkId()), "name", title,
                        "lid", String.valueOf(link.getId()));
            case "NRL":
                return products("newrelease", "title", title);
            case "SAL":
                return products("sale", "title", title);
            case "POP":
                return products("popular", "title", title);
            case "FEA":
                return products("featured", "title", title);
            case "PCB":
                return products("combo", "title", title);
            default:
                return link.getLinkUrl() == null || link.getLinkUrl().length() == 0 ? null : Uri.parse(link.getLinkUrl());
        }
    }

    /**
     * products://authority?name1=value1&... with the values encoded.
     */
    private static Uri products(String authority, String... params) {
        Uri.Builder builder = new Uri.Builder().scheme("products").authority(authority);
        for (int i = 0; i < params.length; i += 2) {
            builder.appendQueryParameter(params[i], params[i + 1]);
        }
        return builder.build();
    }

    @Override
    public int getCount() {
        return uris.size();
    }

    @Override
    public Uri getItem(int position) {
        return uris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two view types make ListView recycle header and item rows separately. getView depends on
     * that, since it reuses convertView without checking its layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, so headers can't be clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    private boolean isHeader(int position) {
        return SCHEME_GROUPING.equals(uris.get(position).getScheme());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(isHeader(position) ? R.layout.actions_header : R.layout.actions_item,
                    parent, false);
        }
        ((TextView) view.findViewById(R.id.tvTitle)).setText(titles.get(position));
        return view;
    }
}
