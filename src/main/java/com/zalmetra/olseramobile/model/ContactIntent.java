package com.zalmetra.olseramobile.model;

import android.content.Intent;

/**
 * A way to contact the store: the text shown in the "call us" list and the intent it starts.
 */
public class ContactIntent {
    String name;

    Intent intent;

    public ContactIntent(String name, Intent intent) {
        this.name = name;
        this.intent = intent;
    }

    public String getName() {
        return name;
    }

    public Intent getIntent() {
        return intent;
    }
}
