/*
 * Asks the platform media scanner to index one file path, with an optional MIME type, and reports
 * the result. scan opens a MediaScannerConnection; once it connects, the path is scanned, and on
 * completion the connection is closed and the callback hears success when a Uri came back, or
 * error otherwise. Each instance scans at most once, because the connection field is never
 * cleared.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

public class MediaScanner
{
    /**
     * Set by the first scan and never reset; while it is non-null, further scan calls return
     * false.
     */
    private MediaScannerConnection scanner;
    @VisibleForTesting
    final String path;
    @VisibleForTesting
    final String mimeType;
    @VisibleForTesting
    protected final Context context;

    public MediaScanner(@NonNull Context context, @NonNull String path)
    {
        this(context, path, null);
    }

    /**
     * A null mimeType leaves the scanner to infer the type from the file extension.
     */
    MediaScanner(@NonNull Context context, @NonNull String path, @Nullable String mimeType)
    {
        this.context = context;
        this.path = path;
        this.mimeType = mimeType;
    }

    public boolean scan(@Nullable final ScanCallback callback)
    {
        if (scanner != null)
        {
            return false;
        }

        // The application context keeps the connection from holding on to an Activity.
        scanner = new MediaScannerConnection(context.getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient()
        {
            @Override
            public void onMediaScannerConnected()
            {
                try
                {
                    scanner.scanFile(path, mimeType);
                }
                catch (Throwable t)
                {
                    // Failures thrown by scanFile are reported through onError.
                    if (callback != null)
                    {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onScanCompleted(String path, Uri uri)
            {
                try
                {
                    scanner.disconnect();

                    if (callback != null)
                    {
                        // A null Uri means the scanner could not index the file.
                        if (uri == null)
                        {
                            callback.onError();
                        }
                        else
                        {
                            callback.onSuccess(path);
                        }
                    }
                }
                catch (Throwable t)
                {
                    if (callback != null)
                    {
                        callback.onError();
                    }
                }
            }
        });

        scanner.connect();

        return true;
    }

    public interface ScanCallback
    {
        void onSuccess(String path);

        void onError();
    }
}
