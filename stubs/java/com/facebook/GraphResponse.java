/*
 * Stand-in for the Facebook sign-in SDK: the response of a GraphRequest, whose data the callback
 * gets as a JSONObject.
 */
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
