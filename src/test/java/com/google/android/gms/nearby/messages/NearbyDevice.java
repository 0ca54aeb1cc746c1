/*
 * Lets tests inspect and drive the subscription that the code under test registers on the static
 * Nearby.Messages object, and fire a beacon sighting into its PendingIntent. That state is static
 * and outlives a test, so reset belongs between tests.
 */
package com.google.android.gms.nearby.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.nearby.Nearby;

/**
 * Test side of the Nearby Messages stand-in (stubs/java): plays the device's Nearby service, which
 * delivers the beacons it finds to the subscribed PendingIntent.
 */
public final class NearbyDevice {
    private NearbyDevice() {
    }

    public static boolean isSubscribed() {
        return Nearby.Messages.subscription != null;
    }

    public static void reset() {
        Nearby.Messages.subscription = null;
        Nearby.Messages.options = null;
    }

    /** Delivers a sighting of the Eddystone UID beacon when a subscription's filter takes its namespace. */
    public static boolean found(Context context, String namespaceHex, String instanceHex) throws PendingIntent.CanceledException {
        Messages messages = Nearby.Messages;
        // The namespace match ignores case; options is read only once a subscription exists.
        if (messages.subscription == null || !namespaceHex.equalsIgnoreCase(messages.options.filter.eddystoneNamespace)) {
            return false;
        }
        String hex = namespaceHex + instanceHex;
        // Two hex digits make one byte: a 20-digit namespace and a 12-digit instance give the 16
        // bytes of an Eddystone UID, and an odd last digit is dropped.
        byte[] content = new byte[hex.length() / 2];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Intent found = new Intent()
                .putExtra(Messages.EXTRA_CONTENT, content)
                .putExtra(Messages.EXTRA_NAMESPACE, Message.MESSAGE_NAMESPACE_RESERVED)
                .putExtra(Messages.EXTRA_TYPE, Message.MESSAGE_TYPE_EDDYSTONE_UID);
        // Throws CanceledException when the subscriber's PendingIntent has been cancelled.
        messages.subscription.send(context, 0, found);
        return true;
    }
}
