/*
 * The four states a registration can be in, visible only inside this package.
 */
package com.nornera.android.ads.private_;

enum RegistrationState {
    REGISTERED,
    UNREGISTERED,
    REGISTERING,
    FAILURE
}
