/*
 * Lets an unexpected Throwable travel as a CommunicationException, so code that catches only that
 * type still receives it with its cause kept.
 */
package com.nornera.android.core.network;

/**
 * Carries an unexpected error (not a communication failure) through the communication callbacks.
 */
public class WrappedException extends CommunicationException
{
    private static final long serialVersionUID = -3914203937416390457L;

    public WrappedException(Throwable cause)
    {
        super(cause);
    }

    public WrappedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
