/* Stand-in for play-services-nearby's MessagesOptions (see Nearby). */
package com.google.android.gms.nearby.messages;

import com.google.android.gms.common.api.Api;

public class MessagesOptions implements Api.ApiOptions.HasOptions {
    final int permissions;

    private MessagesOptions(int permissions) {
        this.permissions = permissions;
    }

    public static class Builder {
        private int permissions;

        public Builder setPermissions(int permissions) {
            this.permissions = permissions;
            return this;
        }

        public MessagesOptions build() {
            return new MessagesOptions(permissions);
        }
    }
}
