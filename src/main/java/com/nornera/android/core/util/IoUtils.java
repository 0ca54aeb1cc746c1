package com.nornera.android.core.util;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utilities class for {@link InputStream} and {@link OutputStream} related methods.
 */
public final class IoUtils
{

    private IoUtils()
    {
        //Prevent instances
    }

    /** The default buffer size to use when copying bytes. */
    public static final int BUFFER_SIZE = 4096;

    /**
     * Reads InputStream and return the string it represents.
     *
     * @param inputStream InputStream to be read
     * @return String the InputStream represents
     * @throws IOException
     */
    public static String readString(InputStream inputStream) throws IOException
    {
        // The bytes are decoded with the platform default charset. A null stream gives null, not
        // an exception.
        return inputStream == null ? null : new String(readBytes(inputStream));
    }


    /**
     * Copy input stream data into the output stream.
     *
     * @param input  the {@link InputStream} to read data from
     * @param output the {@link OutputStream} to write data to
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static int copy(InputStream input, OutputStream output) throws IOException
    {
        // Byte counts above Integer.MAX_VALUE are reported as -1 instead of overflowing the int.
        long count = copyLong(input, output);
        if (count > Integer.MAX_VALUE)
        {
            return -1;
        }
        return (int) count;
    }

    /**
     * Copy input stream data into the output stream.
     *
     * @param input  the {@link InputStream} to read data from
     * @param output the {@link OutputStream} to write data to
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    private static long copyLong(InputStream input, OutputStream output) throws IOException
    {
        try
        {
            byte[] buffer = new byte[BUFFER_SIZE];
            long count = 0;
            int n = 0;
            while (-1 != (n = input.read(buffer)))
            {
                output.write(buffer, 0, n);
                count += n;
            }
            return count;
        }
        finally
        {
            // The input stream is always closed, even when copying fails. The output stream is
            // never closed here and stays with the caller.
            IoUtils.closeQuietly(input);
        }
    }

    /**
     * Wrap the given byte array with an InputStream
     *
     * @param bytes to be wrapped
     * @return InputStream
     */
    public static InputStream toInputStream(byte[] bytes)
    {
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Reads until end of stream and always closes the given stream, including on failure.
     */
    public static byte[] readBytes(@NonNull InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try
        {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1)
            {
                byteArrayOutputStream.write(buffer, 0, len);
            }

            // Flushing and closing a ByteArrayOutputStream have no effect; the bytes come from
            // toByteArray either way.
            byteArrayOutputStream.flush();
            return byteArrayOutputStream.toByteArray();

        } finally
        {
            closeQuietly(byteArrayOutputStream);
            closeQuietly(inputStream);
        }
    }

    /**
     * Closes a {@link Closeable}. <b>If called with <code>null</code>, nothing
     * will happen.</b>
     *
     * @param closeable the stream to close, may be null or already closed
     */
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable == null)
        {
            return;
        }
        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
            // ignored
        }
    }
}
