/* Stand-in for play-services-nearby's SubscribeOptions (see Nearby). */
package com.google.android.gms.nearby.messages;

public final class SubscribeOptions {
    final Strategy strategy;
    final MessageFilter filter;

    private SubscribeOptions(Strategy strategy, MessageFilter filter) {
        this.strategy = strategy;
        this.filter = filter;
    }

    public static class Builder {
        private Strategy strategy;
        private MessageFilter filter;

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setFilter(MessageFilter filter) {
            this.filter = filter;
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions(strategy, filter);
        }
    }
}
