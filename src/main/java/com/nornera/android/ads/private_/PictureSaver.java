/*
 * Downloads a picture from a URL, saves it as a time-stamped PNG, has the media scanner index it,
 * and then posts a notification that opens the saved image. Each stage is asynchronous and starts
 * the next from its success callback: downloadAndSave hands the bitmap to saveBitmap, whose result
 * goes to scanAndNotify, while any failure along the way goes to notifyFailure. Both outcomes
 * reach the caller's optional callback only through a Task on the step scheduler, never directly
 * from the library callbacks. hasStoragePermission is a separate check; ActionResolver calls it
 * before it starts a save.
 */
package com.nornera.android.ads.private_;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.nornera.android.ads.PictureFileProvider;
import com.nornera.android.ads.R;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.NotificationChannelConfig;
import com.nornera.android.core.network.NotificationChannelHelper;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.core.util.BitmapStorage;
import com.nornera.android.core.util.IntentFactory;
import com.nornera.android.core.util.MediaScanner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class which downloads a picture from the desired URL and saves it in the device.
 */
public class PictureSaver
{
    private static final String TAG = LogTags.getTag(PictureSaver.class);

    /**
     * Format in which the pictures are stored.
     */
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    /**
     * One shared formatter builds every saved file name. The name has one-second resolution, so
     * saves within the same second produce the same name.
     */
    private static final SimpleDateFormat FILE_NAME_FORMAT;

    static
    {
        // IMG and the format name are quoted so that SimpleDateFormat copies them literally
        // instead of reading their letters as pattern fields. The extension is the enum constant's
        // name, so files end in ".PNG", as in IMG_yyyyMMdd_HHmmss.PNG with the date fields filled
        // in.
        FILE_NAME_FORMAT = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss.'" + COMPRESS_FORMAT.toString() + "'", Locale.getDefault());
    }

    /**
     * Check if the storage permission was given to write the picture in the device's storage.
     *
     * @param context The base context of the application.
     *
     * @return true if has the permission, false otherwise.
     */
    public static boolean hasStoragePermission(Context context)
    {
        // Delegates to BitmapStorage, using the permission manager supplied by AdsServiceLocator.
        return BitmapStorage.hasExternalStoragePermission(context, AdsServiceLocator.getPermissionManager());
    }

    /**
     * Downloads an image and then saves it in the device.
     *
     * @param context  The base context used to save the image and scan the device to the directory
     *                 where it was saved.
     * @param pictureUrl The url of the picture to be saved.
     * @param callback A  callback for success and error scenarios.
     */
    public static void savePictureFromUrl(@NonNull Context context, @NonNull String pictureUrl, @Nullable PictureSaveCallback callback)
    {
        // The callback may be null; every stage that reports to it checks for null first.
        downloadAndSave(context, pictureUrl, callback);
    }


    private static void downloadAndSave(@NonNull final Context context, @NonNull String pictureUrl, @Nullable final PictureSaveCallback callback)
    {
        AdsServiceLocator.getRequester().downloadBitmap(pictureUrl, new Callback<Bitmap>()
        {
            @Override
            public void onSuccess(Bitmap bitmap)
            {
                // The bitmap is kept beyond this point because the notification later uses it as
                // both the large icon and the big picture.
                saveBitmap(context, bitmap, callback);
            }

            @Override
            public void onError(CommunicationException error)
            {
                notifyFailure(callback, error);
            }
        });
    }

    private static void saveBitmap(@NonNull final Context context, @NonNull final Bitmap bitmap, @Nullable final PictureSaveCallback callback)
    {
        // The name is taken when the download finishes, not when the request starts.
        String fileName = FILE_NAME_FORMAT.format(new Date());

        // The bitmap is written to a folder named "Pictures" in the compression format above. The
        // name the storage layer reports back is what gets scanned.
        BitmapStorage.saveBitmap(bitmap, "Pictures", fileName, COMPRESS_FORMAT, new BitmapStorage.SaveCallback()
        {
            @Override
            public void onSuccess(String imageFileName)
            {
                scanAndNotify(context, bitmap, imageFileName, callback);
            }

            @Override
            public void onError(CommunicationException e)
            {
                notifyFailure(callback, e);
            }
        });
    }

    private static void scanAndNotify(@NonNull final Context context, @NonNull final Bitmap bitmap, @NonNull final String fileName, @Nullable final PictureSaveCallback callback)
    {
        new MediaScanner(context, fileName).scan(new MediaScanner.ScanCallback()
        {
            @Override
            public void onSuccess(final String filePath)
            {
                // Runs on the step scheduler. The notification is shown before onSaved is called,
                // so the callback sees a picture the user has already been told about.
                Task.builder().setScheduler(ThreadPools.getStepScheduler()).addStep(new ThrowingRunnable()
                {
                    @Override
                    public void run()
                    {

                        showSavedNotification(context, bitmap, filePath);
                        if (callback != null)
                        {
                            callback.onSaved(filePath);
                        }
                    }
                }).buildAndStart();

            }

            @Override
            public void onError()
            {
                // A scan failure carries no exception of its own, so one is created. This way
                // onError always receives a CommunicationException.
                notifyFailure(callback,
                      new CommunicationException("The media scanning has failed."));
            }
        });
    }

    private static void notifyFailure(@Nullable final PictureSaveCallback callback, final CommunicationException e)
    {
        Task.builder().setScheduler(ThreadPools.getStepScheduler()).addStep(new ThrowingRunnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.onError(e);
                }
            }
        }).buildAndStart();
    }

    private static void showSavedNotification(@NonNull Context context, @NonNull Bitmap bitmap, @NonNull String filePath)
    {
        // The file path is turned into a content URI through PictureFileProvider, with an
        // authority made of the app's package name plus a fixed suffix.
        Intent intent = IntentFactory.createImageIntent(context, PictureFileProvider.getUriForFile(context, context.getPackageName() + ".com.nornera.android.ads.provider", new File(filePath)));

        // Lets the app that opens the image read the content URI without broader storage access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FLAG_IMMUTABLE stops the receiver from filling in or changing the intent.
        // FLAG_CANCEL_CURRENT replaces any matching pending intent that already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel is created first because NotificationCompat.Builder needs its id, and
        // Android 8 and later use that id to show the notification.
        String channelId = NotificationChannelHelper.createChannel(
              context,
              new NotificationChannelConfig.Builder()
                        .setNameRes(R.string.ilm_notification_store_picture)
                        .setId("In Loco Content Loading")
                        .setDescriptionRes(R.string.ilm_notification_store_picture_description)
                        .setVibrationEnabled(false)
                        .setImportance(NotificationManager.IMPORTANCE_DEFAULT)
                        .build()
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(context.getString(R.string.ilm_store_image_notification_title));
        builder.setSmallIcon(android.R.drawable.ic_menu_gallery);
        builder.setLargeIcon(bitmap);
        builder.addAction(android.R.drawable.ic_menu_gallery, context.getString(R.string.ilm_store_image_notification_action), pendingIntent);

        // This constructor attaches the style to the builder, so the style must be fully set up
        // before builder.build() below.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
        bigPictureStyle.bigPicture(bitmap);
        bigPictureStyle.bigLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_gallery));
        bigPictureStyle.setSummaryText(context.getString(R.string.ilm_store_image_notification_summary));

        Notification notification = builder.build();

        // getSystemService may return null; in that case the notification is skipped without any
        // error.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
        {
            // The notification id is the bitmap's generation id, so each saved picture gets its
            // own notification under the shared TAG.
            manager.notify(TAG, bitmap.getGenerationId(), notification);
        }
    }

    /**
     * Both methods are called from a Task on the step scheduler. After a save request, at most one
     * of them runs.
     */
    public interface PictureSaveCallback
    {
        void onError(CommunicationException e);

        void onSaved(String filePath);
    }
}
