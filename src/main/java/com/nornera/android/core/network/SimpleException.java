/*
 * A communication error that carries only a message, with no url or cause.
 */
package com.nornera.android.core.network;

public class SimpleException extends CommunicationException
{
    public SimpleException(String message)
    {
        super(message);
    }
}
