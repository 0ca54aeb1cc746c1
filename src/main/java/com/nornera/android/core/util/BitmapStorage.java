/*
 * Checks whether external storage can be written, and saves a Bitmap as a file under external
 * storage on a background thread. saveBitmap returns at once: it builds a one-step Task on the
 * background pool, and that step creates the directory, refuses to overwrite an existing path,
 * compresses the bitmap in memory, then copies the bytes to the file. Outcomes go to the optional
 * SaveCallback, and every failure reaches onError as a CommunicationException; with a null
 * callback, results are dropped.
 */
package com.nornera.android.core.util;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.permissions.PermissionChecker;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapStorage
{
    public static boolean hasExternalStoragePermission(@NonNull Context context, PermissionChecker permissionChecker)
    {
        // If storage is unmounted, the result is false whatever permissions are held.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // Below API 23 there is no runtime denial, so the check is delegated to Validator.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return Validator.writeExternalStoragePermission(context);
            }
            else
            {
                // From API 23, the permission must be both not denied at runtime and declared in
                // the manifest.
                return !permissionChecker.isPermissionDenied(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Validator.hasStoragePermissionOnManifest(context);
            }
        }
        return false;
    }

    public static void saveBitmap(
            @NonNull final Bitmap bitmap,
            @NonNull final String relativePath,
            @NonNull final String filename,
            @NonNull final Bitmap.CompressFormat format,
            @Nullable final SaveCallback callback)
    {
        // The step runs on the background pool, so the callback methods are invoked on that
        // thread, not the caller's.
        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addStep(new ThrowingRunnable(){
            @Override
            public void run()
            {
                ByteArrayInputStream inputStream = null;
                FileOutputStream outputStream = null;
                try
                {
                    File picPath = new File(Environment.getExternalStorageDirectory(), relativePath);
                    // mkdirs returns false when the directory already exists, so isDirectory
                    // covers that case; this branch fails only when no directory can be had.
                    if (picPath.mkdirs() || picPath.isDirectory())
                    {
                        File file = new File(picPath, filename);
                        // An existing file or a directory with the same name is reported as an
                        // error and is never overwritten.
                        if (!file.isDirectory() && !file.exists())
                        {
                            ByteArrayOutputStream bs = new ByteArrayOutputStream();
                            // The whole compressed image is held in memory before being streamed
                            // to disk.
                            bitmap.compress(format, 100, bs);
                            inputStream = new ByteArrayInputStream(bs.toByteArray());
                            outputStream = new FileOutputStream(file);
                            IoUtils.copy(inputStream, outputStream);

                            if (callback != null)
                            {
                                callback.onSuccess(file.getPath());
                            }
                        }
                        else
                        {
                            fail("Path already exists.");
                        }
                    }
                    else
                    {
                        fail("Picture directory can not be created.");
                    }
                }
                catch (Exception e)
                {
                    // Exceptions from compress, file creation or the copy all end here, with the
                    // exception message appended.
                    fail("Bitmap storage has failed. " + e.getMessage());
                }
                finally {
                    // Runs on every path, so streams opened before a failure are still closed.
                    IoUtils.closeQuietly(inputStream);
                    IoUtils.closeQuietly(outputStream);
                }
            }

            // Does nothing when no callback was given.
            private void fail(String message)
            {
                if (callback != null)
                {
                    callback.onError(new CommunicationException(message));
                }
            }
        }).buildAndStart();
    }


    /**
     * onSuccess receives the written file's path, built from the external storage root,
     * relativePath and filename.
     */
    public interface SaveCallback
    {
        void onSuccess(String filePath);
        void onError(CommunicationException e);
    }
}
