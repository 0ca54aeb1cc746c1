package com.nornera.android.ads.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.network.Callback;

/**
 * Fluent builder obtained through ImageViewDownloadManager.with, since the constructor is
 * package-private. Nothing is loaded until into() is called.
 */
@ApiAccess
public class ImageRequest
{

    private static final boolean DEFAULT_SHOW_PLACEHOLDER = false;
    private static final boolean DEFAULT_SHOW_ERROR = false;

    private ImageView mTarget;
    private String mUrl = null;
    private Drawable mPlaceholderDrawable = null;
    private Drawable mErrorDrawable = null;
    private Callback<Void> mListener = null;
    private boolean mShowPlaceholderImage = DEFAULT_SHOW_PLACEHOLDER;
    private boolean mShowErrorImage = DEFAULT_SHOW_ERROR;
    private Context mContext;
    private int mMaxWidth;
    private int mMaxHeight;
    private boolean mMemoryCacheEnable;

    /**
     * Defaults the maximum size to the screen in pixels, for example 1080 by 1920 on such a
     * display. With a null context there is no limit (Integer.MAX_VALUE). The memory cache is on
     * by default.
     */
    ImageRequest(Context context)
    {
        mContext = context;
        mMemoryCacheEnable = true;

        if (context != null)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // A non-null context must provide WINDOW_SERVICE. The metrics come from its default
            // display only.
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            mMaxWidth = displayMetrics.widthPixels;
            mMaxHeight = displayMetrics.heightPixels;
        }
        else
        {
            mMaxWidth = Integer.MAX_VALUE;
            mMaxHeight = Integer.MAX_VALUE;
        }
    }

    /**
     * The URL of the image to load.
     *
     * @param url The URL of the image. Not nullable.
     */
    public ImageRequest load(final String url)
    {
        // Null, empty and whitespace-only URLs are rejected. A valid URL is stored untrimmed, so "
        // a.png" and "a.png" are different cache keys.
        if (url == null || url.trim().length() == 0)
        {
            throw new IllegalArgumentException("Url must not be empty.");
        }
        this.mUrl = url;

        return this;
    }

    /**
     * Set the maxHeight of the image to be loaded. If not set the image used maximum height will be the used
     * screen height.
     *
     * @param height The maximum height of the image.
     */
    public ImageRequest maxHeight(final int height)
    {
        // The value is not validated, so zero or negative heights reach requestImage unchanged.
        this.mMaxHeight = height;

        return this;
    }

    /**
     * Set the maxWidth of the image to be loaded. If not set the image used maximum width will be the used
     * screen width.
     *
     * @param width The maximum width of the image.
     */
    public ImageRequest maxWidth(final int width)
    {
        // The value is not validated, so zero or negative widths reach requestImage unchanged.
        this.mMaxWidth = width;

        return this;
    }

    /**
     * A placeholder drawable to use while the image is loading.
     *
     * @param drawable The drawable. Nullable.
     */
    public ImageRequest placeholderDrawable(final Drawable drawable)
    {
        // The drawable is used only when showPlaceholderImage(true) is also set.
        this.mPlaceholderDrawable = drawable;

        return this;
    }

    /**
     * A drawable to display if an error occurred while loading the image.
     *
     * @param errorDrawable The drawable. Nullable.
     */
    public ImageRequest errorDrawable(final Drawable errorDrawable)
    {
        // The drawable is used only when showErrorImage(true) is also set. Otherwise a failed load
        // hides the view.
        this.mErrorDrawable = errorDrawable;

        return this;
    }

    /**
     * Show a placeholder image to the ImageView.
     *
     * @param show True to display a placeholder.
     */
    public ImageRequest showPlaceholderImage(boolean show)
    {
        this.mShowPlaceholderImage = show;

        return this;
    }

    /**
     * Show an error image to the ImageView.
     *
     * @param show True to display an error image.
     */
    public ImageRequest showErrorImage(boolean show)
    {
        this.mShowErrorImage = show;

        return this;
    }

    /**
     * Sets the target of this Request.
     *
     * @param imageView The ImageView to download and set the images. Not nullable.
     * @return True if a loading operation started. Otherwise, false.
     */
    public boolean into(@NonNull ImageView imageView)
    {
        // A false return does not mean failure. It is also false when a cached bitmap was set, or
        // when the view already targets this URL.
        this.mTarget = imageView;

        return ImageViewDownloadManager.downloadAndSet(this);
    }

    /**
     * Set a callback listener to be called when bitmap fetching and setting finishes. If an error
     * occurs the callback's onError will be called.
     *
     * @param callback The callback to be called.
     */
    public ImageRequest listener(Callback<Void> callback)
    {
        this.mListener = callback;

        return this;
    }

    /**
     * Set whether to cache downloaded bitmap in the memory cache or not.
     */
    public ImageRequest memoryCacheEnable(boolean enable){
        // When disabled, the cache is neither read before downloading nor written after success.
        mMemoryCacheEnable = enable;
        return this;
    }

    public ImageView getImageView()
    {
        return mTarget;
    }

    public int getMaxWidth()
    {
        return mMaxWidth;
    }

    public int getMaxHeight()
    {
        return mMaxHeight;
    }

    Drawable getPlaceholderDrawable()
    {
        return mPlaceholderDrawable;
    }

    Drawable getErrorDrawable()
    {
        return mErrorDrawable;
    }

    boolean hasPlaceholderImage()
    {
        return mShowPlaceholderImage;
    }

    boolean hasErrorImage()
    {
        return mShowErrorImage;
    }

    protected String getUrl()
    {
        return mUrl;
    }

    protected @Nullable Callback<Void> getListener()
    {
        return mListener;
    }

    protected Context getContext()
    {
        return mContext;
    }

    boolean isMemoryCacheEnabled()
    {
        return mMemoryCacheEnable;
    }
}
