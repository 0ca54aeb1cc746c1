/*
 * Checked exception for model conversion failures; the two-argument constructor keeps the
 * underlying error as the cause.
 */
package com.nornera.android.core.network;

/**
 * Thrown when a model cannot be converted to or from its JSON or stored form.
 */
public class SerializationException extends Exception
{
    private static final long serialVersionUID = 6514073291876642047L;

    public SerializationException(String message)
    {
        super(message);
    }

    public SerializationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
