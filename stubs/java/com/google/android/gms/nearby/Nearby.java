/*
 * Stand-in for the Nearby Messages part of play-services-nearby (not served), holding only what the
 * tail SDK calls. MESSAGES_API is a real Api whose client connects locally, as the device service would;
 * Messages keeps the subscribed PendingIntent, to which a test (or the example) delivers found messages.
 */
package com.google.android.gms.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.nearby.messages.Messages;
import com.google.android.gms.nearby.messages.MessagesOptions;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Nearby {

    /**
     * The options and the failure listener are ignored, so connecting here never fails. In
     * play-services-nearby, a connection can fail when Google Play services is missing or out of
     * date.
     */
    public static final Api<MessagesOptions> MESSAGES_API = new Api<>("Nearby.MESSAGES_API",
            new Api.AbstractClientBuilder<LocalClient, MessagesOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings settings, MessagesOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
                    return new LocalClient(looper, callbacks);
                }
            }, new Api.ClientKey<LocalClient>());

    /**
     * Here Messages is a concrete class, and this one static instance holds the only subscription.
     * In play-services-nearby, Messages is an interface whose calls go to the service.
     */
    public static final Messages Messages = new Messages();

    /** Client that needs no remote service: it reports itself bound and connected as soon as it is asked. */
    static final class LocalClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;

        LocalClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connected = true;
            handler.post(new Runnable() {
                @Override public void run() {
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                }
            });
        }
        @Override public void disconnect() { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
            handler.post(new Runnable() {
                @Override public void run() {
                    callbacks.onConnected(null);
                }
            });
        }
        @Override public boolean requiresSignIn() { return false; }
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { }
        @Override public boolean requiresAccount() { return false; }
        @Override public boolean requiresGooglePlayServices() { return false; }
        @Override public boolean providesSignIn() { return false; }
        @Override public Intent getSignInIntent() { return null; }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public IBinder getServiceBrokerBinder() { return null; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
        @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
    }
}
