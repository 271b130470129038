/*
 * Stand-in for the push service's SDK (no push server is used here): the push events an activity
 * gets. The stand-in registers nowhere, so only doOnMessageReceive is ever called.
 */
package com.pushwoosh.fragment;

public interface PushEventListener {
    void doOnRegistered(String registrationId);

    void doOnRegisteredError(String errorId);

    void doOnMessageReceive(String message);

    void doOnUnregistered(String message);

    void doOnUnregisteredError(String errorId);
}
