/*
 * Implements Signer by adding two headers. The first is the TimeProvider's current time as a
 * decimal string. The second is the Base64 form of a SHA-256 digest over that string's UTF-8 bytes
 * followed by the request body. The enabled flag is only stored here; sign itself never checks it.
 */
package com.nornera.android.core.network;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * Signs a request with its send time, taken from the server-corrected clock, and a SHA-256 digest
 * of the time and the body, so the receiver can tell the request's age and that its body is whole.
 */
public class HeaderSigner implements Signer
{
    static final String HEADER_TIMESTAMP = "X-Request-Timestamp";
    static final String HEADER_SIGNATURE = "X-Request-Signature";

    private final TimeProvider timeProvider;
    private volatile boolean enabled = true;

    public HeaderSigner(TimeProvider timeProvider)
    {
        this.timeProvider = timeProvider;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Switched by the remote config's request signing flag.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Errors are given to the listener and leave the request unsigned.
     */
    @Override
    public void sign(Headers headers, SignErrorListener errorListener)
    {
        try
        {
            // The same timestamp string feeds both the digest and the header, so the two always
            // agree.
            String timestamp = String.valueOf(timeProvider.getCurrentTime());
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(timestamp.getBytes("UTF-8"));
            // A request without a body is signed over the timestamp alone.
            if (headers.getBody() != null)
            {
                digest.update(headers.getBody());
            }
            // Both headers are added only after hashing is done, so a failure while hashing adds
            // neither.
            headers.addHeader(HEADER_TIMESTAMP, timestamp);
            // NO_WRAP keeps the Base64 value on one line, with no newline inside the header value.
            headers.addHeader(HEADER_SIGNATURE, Base64.encodeToString(digest.digest(), Base64.NO_WRAP));
        }
        catch (Throwable throwable)
        {
            if (errorListener != null)
            {
                errorListener.onError(throwable);
            }
        }
    }
}
