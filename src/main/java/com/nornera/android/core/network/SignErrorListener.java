/*
 * Callback for signing failures; HeaderSigner passes it whatever it caught.
 */
package com.nornera.android.core.network;

/**
 * Receives the errors raised while a request is signed.
 */
public interface SignErrorListener
{
    void onError(Throwable throwable);
}
