package com.nornera.android.ads.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.R;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.ErrorHandler;
import com.nornera.android.core.network.RequestHandle;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.core.network.WrappedException;

/**
 * Implements functionality that downloads the content of an url, decodes it into a bitmap and then assigns this
 * bitmap to an ImageView without choking the UI.
 */
@ApiAccess
@TargetApi(14)
public final class ImageViewDownloadManager
{

    private static final String TAG = LogTags.getTag(ImageViewDownloadManager.class);

    // Keys used to save objects as tags to the ImageViews
    private static final int TAG_KEY_URL = R.id.ilm_private_id_url;
    /**
     * These keys go through setTag(int, Object), which requires resource ids. They therefore do
     * not collide with the app's own setTag(Object) value.
     */
    private static final int TAG_KEY_IS_RECYCLED = R.id.ilm_private_id_recycled;
    private static final int TAG_KEY_PLACEHOLDER = R.id.ilm_private_id_placeholder;
    private static final int TAG_KEY_REQUEST = R.id.ilm_private_id_request;
    private static final int TAG_KEY_BITMAP_REQUEST_LISTENER = R.id.ilm_private_id_request_listener;
    private static final int TAG_KEY_USER_LISTENER = R.id.ilm_private_id_user_listener;

    /**
     * Creates a new ImageRequest instance.
     *
     * @param context The context that is using this Request.
     * @return The ImageRequest instance.
     */
    public static ImageRequest with(Context context)
    {
        return new ImageRequest(context);
    }

    /**
     * The size is in bytes and is forwarded to the memory cache as a share of the app's memory.
     */
    public static void setMaxMemoryCacheSize(int bytes)
    {
        AdsServiceLocator.getBitmapCache().setMemoryPercent((int) (bytes * 100L / Runtime.getRuntime().maxMemory()));
    }

    /**
     * Clears the bitmaps inside the memory cache.
     */
    public static void clearMemoryCache()
    {
        AdsServiceLocator.getBitmapCache().clear();
    }

    /**
     * Returns true only when a network request was issued. It returns false for a repeated
     * in-flight URL, a cache hit, or any exception, which is logged. A request with no URL fails
     * here with a NullPointerException and returns false.
     */
    static boolean downloadAndSet(@NonNull final ImageRequest request)
    {
        // Global try/catch
        try
        {
            // Get the ImageView
            final ImageView imageView = request.getImageView();
            // The SDK starts with the app's first image load, before its cache and requester are read.
            AdErrorReporter.INSTANCE.init(imageView.getContext());
            // Get the url
            final String url = request.getUrl();
            // Get the user listener
            final Callback<Void> userListener = request.getListener();

            // Check if the ImageView targets the same url
            if (url.equals(imageView.getTag(TAG_KEY_URL)))
            {
                // The URL tag is cleared once a download succeeds or fails. This check therefore only skips
                // repeats of a request that has not yet completed.
                return false;
            }

            // Clear the current image and show the placeholder if requested.
           Task.builder()
                   .setScheduler(ThreadPools.getStepScheduler())
                   .addStep(new ThrowingRunnable()
                   {
                       @Override
                       public void run() throws Throwable
                       {
                           imageView.setImageDrawable(null);
                           // A measure spec of 0 is UNSPECIFIED with size 0, so with the drawable
                           // cleared the view measures from padding and minimum size alone.
                           imageView.measure(0,0);
                           if (request.hasPlaceholderImage())
                           {
                               displayInProgressPlaceholder(imageView, request.getPlaceholderDrawable());
                           }
                       }
                   }).buildAndStart();
            // Cancelling must come before the new tags are written, so that the listener and
            // handle found are those of the previous request.
            cancelPotentialDownload(imageView);

            // Save the url as a tag of the ImageView.
            saveUrl(imageView, url);

            // Save the user listener as a tag of the ImageView
            saveUserListener(imageView, userListener);

            // Get a reference to the current placeholder iff it is the first time called on the specific view
            savePlaceholderIfNecessary(imageView);

            //Checking if there is a bitmap in the memory cache
            Bitmap bitmap;
            if(request.isMemoryCacheEnabled())
            {
                bitmap = AdsServiceLocator.getBitmapCache().get(url);
            }
            else
            {
                bitmap = null;
            }

            // A cached bitmap is used only if it is at least as large as the measured view. For
            // example, a cached 100x100 image for a view measured at 200x100 is downloaded again.
            if (bitmap != null && bitmap.getWidth() >= imageView.getMeasuredWidth() && bitmap.getHeight() >= imageView.getMeasuredHeight())
            {
                // Set on the step scheduler too, so the clearing step posted above runs first.
                final Bitmap cachedBitmap = bitmap;
                Task.builder()
                        .setScheduler(ThreadPools.getStepScheduler())
                        .addStep(new ThrowingRunnable()
                        {
                            @Override
                            public void run()
                            {
                                imageView.setImageBitmap(cachedBitmap);
                            }
                        }).buildAndStart();

                // notify that the request has been finished
                if (userListener != null)
                {
                    // On a cache hit the listener is called synchronously on the calling thread.
                    // The network path posts its callback to the step scheduler instead.
                    userListener.onSuccess(null);
                }

                return false;
            }
            else
            {
                // Bind the ImageRequestListener to the task
                BitmapRequestListener requestListener = new BitmapRequestListener(request, url);

                // Save the ImageRequestListener in the tags of ImageView
                imageView.setTag(TAG_KEY_BITMAP_REQUEST_LISTENER, requestListener);

                RequestHandle requestHandle =
                        AdsServiceLocator.getRequester().requestImage(url, requestListener, url, null, request.getImageView(), request.getMaxWidth(), request.getMaxHeight());

                // Binding the handler to the imageView for future reference in cancel method
                imageView.setTag(TAG_KEY_REQUEST, requestHandle);
            }
        }
        catch (Throwable throwable)
        {
            AdsServiceLocator.getLogger().logError(TAG, throwable, SdkConfig.LogLevels.ERROR);
            return false;
        }

        return true;
    }

    /**
     * Cancel the previously assigned task to this ImageView. After cancel is called,
     * the decoding of the bitmap and the setting to its imageView will no longer happen.
     */
    private static void cancelPotentialDownload(@NonNull final ImageView imageView)
    {
        // Global try/catch
        try
        {
            // Try to get the task that is currently assigned to the ImageView
            RequestHandle task = (RequestHandle) imageView.getTag(TAG_KEY_REQUEST);

            // The handle is cancelled on the background pool, not on the calling thread.
            if (task != null)
            {
                final RequestHandle requestHandle = task;
                Task.builder()
                        .setScheduler(ThreadPools.getBackgroundPool())
                        .addStep(new ThrowingRunnable()
                        {
                            @Override
                            public void run() throws Throwable
                            {
                                // Cancel the task pending on the background pool
                                requestHandle.cancel();
                            }
                        }).buildAndStart();
            }

            // Any exception here, including a ClassCastException from an unexpected tag value, is
            // swallowed so that the new load still proceeds.
            BitmapRequestListener requestListener = (BitmapRequestListener) imageView.getTag(TAG_KEY_BITMAP_REQUEST_LISTENER);
            if (requestListener != null)
            {
                // setting the cancelled flag to true.
                // This is useful if the task is in progress and its successful completion is not providing necessary feedback when the url changes
                // When the task is canceled, requestListener.onSuccess is ignored
                requestListener.cancel();
            }
        }
        catch (Throwable ignored) {}
    }

    private static void saveUserListener(@NonNull final ImageView imageView, @Nullable Callback<Void> userListener)
    {
        imageView.setTag(TAG_KEY_USER_LISTENER, userListener);
    }

    private static void saveUrl(@NonNull final ImageView imageView, @NonNull String url)
    {
        imageView.setTag(TAG_KEY_URL, url);
    }

    /**
     * Captures the view's original drawable only on the first request for each view. The
     * drawable's ConstantState is stored rather than the drawable itself.
     */
    private static void savePlaceholderIfNecessary(@NonNull final ImageView imageView)
    {
        try
        {
            boolean isRecycled = imageView.getTag(TAG_KEY_IS_RECYCLED) != null;
            if (!isRecycled)
            {
                // The flag is set before the drawable is read. A view with no drawable on its
                // first request is therefore never checked again.
                imageView.setTag(TAG_KEY_IS_RECYCLED, true);
                Drawable placeholder = imageView.getDrawable();
                // Binding the original placeholder to the imageView for future reference in cancel method
                if (placeholder != null)
                {
                    imageView.setTag(TAG_KEY_PLACEHOLDER, placeholder.getConstantState());
                }
            }
        }
        catch (Throwable ignore) {}
    }

    /**
     * Shows the placeholder at full alpha. If setting it throws, the view is hidden by setting
     * alpha to 0.
     */
    private static void displayInProgressPlaceholder(@NonNull final ImageView imageView, final Drawable placeholder)
    {
        // Apply the placeholder to the current imageView
        Task.builder()
                .setScheduler(ThreadPools.getStepScheduler())
                .addStep(new ThrowingRunnable()
                {
                    @Override
                    public void run() throws Throwable
                    {
                        imageView.setImageDrawable(placeholder);
                        showImageView(imageView, false);
                    }
                }).setOnFailure(new ErrorHandler()
        {
            @Override
            public void handle(Throwable e) throws Throwable
            {
                hideImageView(imageView, false);
            }
        }).buildAndStart();
    }

    /**
     * Without an error image the view is hidden (alpha 0) rather than left empty. A failure while
     * setting the error image also hides it.
     */
    private static void displayErrorPlaceholderIfExists(@NonNull final ImageRequest request)
    {
        // Apply the error drawable to the current imageView
        Task.builder()
                .setScheduler(ThreadPools.getStepScheduler())
                .addStep(new ThrowingRunnable()
                {
                    @Override
                    public void run() throws Throwable
                    {
                        ImageView imageView = request.getImageView();
                        if (request.hasErrorImage())
                        {
                            imageView.setImageDrawable(request.getErrorDrawable());
                            showImageView(imageView, false);
                        }
                        else
                        {
                            hideImageView(imageView, false);
                        }
                    }
                }).setOnFailure(new ErrorHandler()
        {
            @Override
            public void handle(Throwable e) throws Throwable
            {
                hideImageView(request.getImageView(), false);
            }
        }).buildAndStart();
    }

    private static void showImageView(@NonNull final ImageView imageView, boolean animate)
    {
        if (animate)
        {
            // Any running animation is cancelled before alpha is reset, so a pending fade-out
            // cannot override the fade-in.
            final ViewPropertyAnimator animator = imageView.animate();
            animator.cancel();
            imageView.setAlpha(0f);
            animator.alpha(1f).start();
        }
        else
        {
            imageView.setAlpha(1f);
        }
    }

    private static void hideImageView(final ImageView imageView, boolean animate)
    {
        if (animate)
        {
            final ViewPropertyAnimator animator = imageView.animate();
            animator.cancel();
            animator.alpha(0f).start();
        }
        else
        {
            imageView.setAlpha(0f);
        }
    }

    private static void notifyRequestFailure(@NonNull final ImageView imageView, final CommunicationException error)
    {
        Task.builder()
                .setScheduler(ThreadPools.getStepScheduler())
                .addStep(new ThrowingRunnable()
                {
                    @Override
                    public void run() throws Throwable
                    {
                        // The listener is read from the view tag when the task runs. It belongs to
                        // the latest request on this view, which may not be the one that failed.
                        Callback callback = (Callback) imageView.getTag(TAG_KEY_USER_LISTENER);
                        if (callback != null)
                        {
                            callback.onError(error);
                        }

                    }
                }).buildAndStart();
    }

    private static void notifyRequestFinished(@NonNull final ImageView imageView)
    {
        Task.builder()
                .setScheduler(ThreadPools.getStepScheduler())
                .addStep(new ThrowingRunnable()
                {
                    @Override
                    public void run() throws Throwable
                    {
                        Callback callback = (Callback) imageView.getTag(TAG_KEY_USER_LISTENER);
                        if (callback != null)
                        {
                            callback.onSuccess(null);
                        }
                    }
                }).buildAndStart();
    }

    /**
     * One instance per network request. Once cancelled, later results are dropped without updating
     * the view or notifying the listener.
     */
    private static class BitmapRequestListener implements Callback<Bitmap>
    {
        private final ImageRequest request;
        private final String url;
        private boolean cancelled;

        BitmapRequestListener(ImageRequest imageRequest, String url)
        {
            request = imageRequest;
            this.url = url;
            cancelled = false;
        }

        @Override
        public void onSuccess(final Bitmap bitmap)
        {
            // If the RequestListener is pending cancellation return immediately
            if (cancelled)
            {
                return;
            }

            // Global try/catch
            try
            {
                // Get the ImageView from the request along with its url.
                final ImageView imageView = request.getImageView();

                // Check if we got ImageView and the url targeted by the ImageView is the same as the url returned here
                if (imageView == null || imageView.getTag(TAG_KEY_URL) == null || !imageView.getTag(TAG_KEY_URL).equals(url))
                {
                    return;
                }

                // Invalidate the url stored as a tag of the ImageView
                imageView.setTag(TAG_KEY_URL, null);

                // Save the bitmap on the memory cache for future use.
                if(request.isMemoryCacheEnabled())
                {
                    // The bitmap is cached before it is displayed, so it stays cached even if
                    // setting it fails afterwards.
                    AdsServiceLocator.getBitmapCache().put(url, bitmap);
                }

                //Posting the decoded bitmap to be set on the target ImageView using the Main Thread
                Task.builder()
                        .setScheduler(ThreadPools.getStepScheduler())
                        .addStep(new ThrowingRunnable()
                        {
                            @Override
                            public void run()
                            {
                                // If the task is pending cancellation return immediately.
                                if (cancelled)
                                {
                                    return;
                                }

                                // Setting the new image
                                imageView.setImageBitmap(bitmap);
                                // notify that the request has been finished
                                notifyRequestFinished(imageView);
                            }
                        })
                        .setOnFailure(new ErrorHandler()
                        {
                            @Override
                            public void handle(Throwable e)
                            {
                                Log.w(TAG, "Cannot set bitmap. MainQueue.execute() has failed: " + CommunicationException.describe(e));

                                // If an error occur apply the error drawable (if exists)
                                displayErrorPlaceholderIfExists(request);

                                // notify that the request has been finished
                                notifyRequestFinished(imageView);
                            }
                        }).buildAndStart();
            }
            catch (Throwable throwable)
            {
                // On any exception the error image is applied and the user listener receives a
                // CommunicationException wrapping the cause.
                ImageView imageView = request.getImageView();

                if (imageView != null)
               {
                    // If an error occur apply the error drawable (if exists)
                    displayErrorPlaceholderIfExists(request);

                    // If an error occur, notify the user listener if exists
                    notifyRequestFailure(imageView, new CommunicationException("Unhandled error in ImageView loading", throwable));

                    AdsServiceLocator.getLogger().logError(TAG, throwable, SdkConfig.LogLevels.ERROR);
               }
            }
        }

        @Override
        public void onError(CommunicationException exception)
        {
            // If the RequestListener is pending cancellation return immediately
            if (cancelled)
            {
                return;
            }

            // Only WrappedException failures are logged. Every failure, logged or not, still shows
            // the error state and notifies the listener.
            if (exception instanceof WrappedException && request != null)
            {
                AdsServiceLocator.getLogger().logError(TAG, exception, SdkConfig.LogLevels.ERROR);
            }

            if (request != null)
            {
                // Invalidate the url stored as a tag of the ImageView so the same url can be requested again
                ImageView imageView = request.getImageView();
                if (imageView != null && url.equals(imageView.getTag(TAG_KEY_URL)))
                {
                    imageView.setTag(TAG_KEY_URL, null);
                }

                // If an error occur apply the error drawable (if exists)
                displayErrorPlaceholderIfExists(request);

                // If an error occur, notify the user listener if exists
                notifyRequestFailure(request.getImageView(), exception);
            }

        }

        /**
         * Cancellation is one-way and cannot be undone.
         */
        private void cancel()
        {
            cancelled = true;
        }
    }

}
