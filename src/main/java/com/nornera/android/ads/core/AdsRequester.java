/*
 * Declares the network calls the ads code makes, each answering through a Callback; the ad and
 * image calls also return a RequestHandle that can cancel them. Tracking calls answer Void, so
 * only success or failure matters to the caller.
 */
package com.nornera.android.ads.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nornera.android.ads.models.AdRequestParam;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.RequestHandle;

import org.json.JSONObject;

import java.util.Set;

/**
 * The ads SDK's HTTP requests: the config, the ads, the tracking URLs an ad names, its images and
 * its video file.
 */
public interface AdsRequester
{
    /** GETs the ads config. */
    void request(Callback<byte[]> callback);

    /** POSTs an ad request to ad_for and answers its JSON. */
    RequestHandle requestAd(AdRequestParam requestParam, Callback<JSONObject> callback);

    /** GETs a tracking URL. */
    void request(String url, Callback<Void> callback);

    /** GETs a tracking URL that ends in its elapsed-time parameter, with the elapsed ms appended. */
    void requestWithElapsedTime(String url, long elapsedMillis, Callback<Void> callback);

    /** GETs every URL; succeeds when all succeeded, fails on the first error. */
    void requestAll(Set<String> urls, Callback<Void> callback);

    /**
     * AdsRequesterImpl fetches it with the URL as the cache key and no config, view or size
     * bounds.
     */
    void downloadBitmap(String url, Callback<Bitmap> callback);

    /** Downloads an image decoded to fit the view, or maxWidth x maxHeight when given. */
    RequestHandle requestImage(String url, Callback<Bitmap> callback, String cacheKey, Bitmap.Config config,
                               ImageView imageView, int maxWidth, int maxHeight);

    /** Downloads a file into the cache and answers its path; fails after the timeout. */
    void load(String url, Callback<String> callback, long timeoutMillis);
}
