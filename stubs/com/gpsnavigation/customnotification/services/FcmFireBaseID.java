// Stand-in for the push-notification module's FcmFireBaseID: plain, there is no messaging
// service; subscribeToTopic only records that the app subscribed.
package com.gpsnavigation.customnotification.services;

public final class FcmFireBaseID {
    private static volatile boolean subscribed;

    private FcmFireBaseID() {
    }

    public static void subscribeToTopic() {
        subscribed = true;
    }

    /** Whether subscribeToTopic has been called (a read-out of this stand-in). */
    public static boolean isSubscribed() {
        return subscribed;
    }
}
