package com.zalmetra.olseramobile.utils;

/**
 * Settings filled at start-up by MobileApplication from res/values/settings.xml.
 */
public class GlobalVars {
    /**
     * The API base URL, with the placeholder {url_id} for the store's id.
     */
    public static String api_url_https;

    public static String url_id;

    public static String access_token;

    public static String platform;

    /**
     * The colour suffix of the action-bar icons ic_nav_item_cart_<x> and ic_nav_item_wishlist_<x>.
     */
    public static String nav_bar_item_color_name;
}
