/*
 * Request signing contract, whose enabled flag can be switched at runtime through setEnabled.
 */
package com.nornera.android.core.network;

/**
 * Adds the signature headers to a request before it is sent.
 */
public interface Signer
{
    boolean isEnabled();

    void setEnabled(boolean enabled);

    void sign(Headers headers, SignErrorListener errorListener);
}
