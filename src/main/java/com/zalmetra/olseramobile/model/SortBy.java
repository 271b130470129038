package com.zalmetra.olseramobile.model;

/**
 * A sort choice of the product list: the field and the order (ASC or DESC) sent to the server.
 */
public class SortBy {
    String field;

    String order;

    public SortBy(String field, String order) {
        this.field = field;
        this.order = order;
    }

    public String getField() {
        return field;
    }

    public String getOrder() {
        return order;
    }
}
