/*
 * Turns a Firebase token into a generic PushProvider named after PushProviders.FIREBASE; the outer
 * class has only a private constructor, so callers use the nested Builder, set the token, then
 * call build.
 */
package com.nornera.android.engagement.request;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.PushProviders;

@ApiAccess
public class FirebasePushProvider
{

    private FirebasePushProvider()
    {
    }

    @ApiAccess
    public static class Builder
    {

        private String firebaseToken;

        public Builder()
        {
        }

        public Builder setFirebaseToken(String firebaseToken)
        {
            this.firebaseToken = firebaseToken;
            return this;
        }

        public PushProvider build()
        {
            // A token that Validator.isNullOrEmpty rejects stops the build with
            // IllegalArgumentException before any PushProvider exists; the setter itself accepts
            // any value.
            if (Validator.isNullOrEmpty(firebaseToken))
            {
                throw new IllegalArgumentException("You need to provide the Firebase token");
            }

            return new PushProvider.Builder().setName(PushProviders.FIREBASE.toString())
                    .setToken(firebaseToken)
                    .build();
        }
    }
}
