/* Stand-in for play-services-nearby's MessageFilter (see Nearby): the Eddystone namespace to match. */
package com.google.android.gms.nearby.messages;

public class MessageFilter {
    final String eddystoneNamespace;
    final String eddystoneInstance;

    private MessageFilter(String namespace, String instance) {
        this.eddystoneNamespace = namespace;
        this.eddystoneInstance = instance;
    }

    public static final class Builder {
        private String namespace;
        private String instance;

        public Builder includeEddystoneUids(String hexNamespace, String hexInstance) {
            // A second call replaces the first pair here, whereas play-services-nearby's builder
            // adds each include to the filter.
            this.namespace = hexNamespace;
            this.instance = hexInstance;
            return this;
        }

        public MessageFilter build() {
            return new MessageFilter(namespace, instance);
        }
    }
}
