/* Stand-in for play-services-nearby's Messages (see Nearby): keeps the one PendingIntent subscription. */
package com.google.android.gms.nearby.messages;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Messages {
    /** Extras of the intent a found message is delivered with. */
    static final String EXTRA_CONTENT = "nearby.messages.CONTENT";
    static final String EXTRA_NAMESPACE = "nearby.messages.NAMESPACE";
    static final String EXTRA_TYPE = "nearby.messages.TYPE";

    PendingIntent subscription;
    SubscribeOptions options;

    /**
     * Returns nothing and only stores the subscription. In play-services-nearby, subscribe returns
     * a PendingResult of Status.
     */
    public void subscribe(GoogleApiClient client, PendingIntent pendingIntent, SubscribeOptions options) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected");
        this.subscription = pendingIntent;
        this.options = options;
    }

    public void unsubscribe(GoogleApiClient client, PendingIntent pendingIntent) {
        if (pendingIntent.equals(subscription)) {
            subscription = null;
            options = null;
        }
    }

    /** Calls listener.onFound for the message an intent sent to the subscription carries. */
    public void handleIntent(Intent intent, MessageListener listener) {
        byte[] content = intent.getByteArrayExtra(EXTRA_CONTENT);
        if (content != null) {
            listener.onFound(new Message(content, intent.getStringExtra(EXTRA_NAMESPACE), intent.getStringExtra(EXTRA_TYPE)));
        }
    }
}
