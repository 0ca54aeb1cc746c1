/*
 * Tests the ImageViewDownloadManager chain with(app).load(url).into(view) against an image host
 * that draws images at the width and height given in the query. Each URL carries the Received mark
 * as t, so cache entries and request counts from other tests do not mix. awaitBitmap alternates
 * stepping the main looper and sleeping, because the result needs both main-looper work and real
 * time spent on another thread. The second test puts the host into a failing state inside
 * try/finally, so that state is undone even when the wait fails.
 */
package com.nornera.android.ads.util;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image loader, as the app's first ads call, downloads into the view and keeps the
 * bitmap in its memory cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest
{
    @Test
    public void imageIsDownloadedIntoTheViewAndLaterServedFromTheMemoryCache() throws Exception
    {
        // The app's first ads call: nothing else starts the SDK in this JVM.
        Application app = RuntimeEnvironment.getApplication();
        long since = Received.mark();
        // width=40 and height=30 in the query set the size of the returned image; the test checks
        // width 40.
        String url = "https://images.example/ad.png?width=40&height=30&t=" + since;

        ImageView first = new ImageView(app);
        ImageViewDownloadManager.with(app).load(url).into(first);
        awaitBitmap(first);
        assertEquals(40, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        ImageView second = new ImageView(app);
        ImageViewDownloadManager.with(app).load(url).into(second);
        awaitBitmap(second);
        // One request since the mark means the second view got its bitmap from the memory cache
        // and not from a second download.
        assertEquals(1, Received.list("images.example", "/ad.png", since).size());
    }

    @Test
    public void anImageThatFailedToDownloadIsDownloadedWhenRequestedAgain() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh URL, so no cached bitmap or earlier failure for it can exist.
        String url = "https://images.example/retry.png?t=" + Received.mark();
        ImageView view = new ImageView(app);
        final CommunicationException[] error = new CommunicationException[1];
        // The stand-in cannot draw an image of no size: it answers 500.
        Received.setting("image.size", "0x0");
        try
        {
            ImageViewDownloadManager.with(app).load(url).listener(new Callback<Void>()
            {
                @Override public void onSuccess(Void value) { }
                @Override public void onError(CommunicationException e) { error[0] = e; }
            }).into(view);
            // The listener's onError marks the failed download; the 10 s limit covers the
            // request's own failure time.
            AdsTestSupport.await("the failed download", 10000, () -> error[0] != null);
        }
        finally
        {
            // Restores normal image sizes before the retry, even if the wait above threw.
            Received.setting("image.size", null);
        }

        // The same URL again: reaching a bitmap shows the earlier failure was not kept as the
        // result for this URL.
        ImageViewDownloadManager.with(app).load(url).into(view);
        awaitBitmap(view);
    }

    private static void awaitBitmap(ImageView view) throws InterruptedException
    {
        // Up to 500 rounds, each advancing the looper 20 ms and sleeping 20 ms, about 10 s of real
        // time in all.
        for (int i = 0; i < 500; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (view.getDrawable() instanceof BitmapDrawable)
            {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only when no round found a BitmapDrawable in the view.
        fail("no bitmap in the view");
    }
}
