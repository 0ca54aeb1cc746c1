/* Stand-in for play-services-nearby's MessageListener (see Nearby). */
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {
    /**
     * Has an empty body here; in play-services-nearby, onFound is abstract and must be overridden.
     */
    public void onFound(Message message) { }
}
