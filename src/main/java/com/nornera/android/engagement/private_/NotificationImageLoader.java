/*
 * Each load uses its own counter, error flag and request list, so concurrent loads do not share
 * state.
 */
package com.nornera.android.engagement.private_;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.RequestHandle;
import com.nornera.android.core.util.CompletionCounter;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Asynchronously loads the notification icon and image.
 *
 * Loads the two images and returns when both are available or if an error occurs.
 * 
 * A {@link CompletionCounter} counts the pending downloads and triggers the onLoaded
 * callback once all of them have finished. The first failure cancels the
 * remaining requests and is reported only once.
 */
public class NotificationImageLoader {

  private static final String logTag = LogTags.getTag(NotificationImageLoader.class);

  private RequestApi remoteSource;
  private EngagementApi analyticsManager;

  public NotificationImageLoader(RequestApi remoteSource, EngagementApi analyticsManager) {
    this.remoteSource = remoteSource;
    this.analyticsManager = analyticsManager;
  }

  public void loadNotificationImages(final RemoteMessage.Content content,
      final NotificationImageCallback callback)
  {

    // elapsedRealtime is monotonic, so wall-clock changes do not affect the measured time; for
    // example, a start of 5000 and a completion at 5350 records 350 ms.
    final long notificationLoadStart = SystemClock.elapsedRealtime();
    // Shared by both callbacks, so only the first error is reported even when the two downloads
    // fail on different threads.
    final AtomicBoolean errorTriggered = new AtomicBoolean(false);
    final IconPair.IconPairBuilder pairBuilder = new IconPair.IconPairBuilder();
    final CompletionCounter downloadSignaller =
        new CompletionCounter() {
          @Override
          protected void onComplete()
          {
            // Record time taken to load notification resources
            long notificationLoadStop = SystemClock.elapsedRealtime();
            long totalLoadTime = notificationLoadStop - notificationLoadStart;

            analyticsManager.trackResourceRequest(totalLoadTime);
            if (callback != null) {
              callback.onLoaded(pairBuilder.build());
            }
          }
        };
    // Handles are added as each request is issued; an error that arrives before the second
    // fetchImage returns cancels only the handles added so far.
    final List<RequestHandle> requests = new ArrayList<>();
    // The count is set before any request starts, so a download that finishes at once cannot hit
    // zero early; with no image URL it is 1, and the icon alone completes the load.
    downloadSignaller
        .setCount(Validator.isNullOrEmpty(content.getImageUrl()) ? 1 : 2);
    requests.add(remoteSource.fetchImage(content.getIconUrl(), new Callback<Bitmap>() {
      @Override
      public void onSuccess(Bitmap data)
      {
        pairBuilder.setIcon(data);
        downloadSignaller.countDown();
      }

      @Override
      public void onError(CommunicationException e)
      {
        // An error never counts down, so once any download fails, onLoaded is never called for
        // this load.
        notifyOnce(callback, e, errorTriggered, requests);
      }
    }));

    if (!Validator.isNullOrEmpty(content.getImageUrl())) {
      requests.add(remoteSource.fetchImage(content.getImageUrl(), new Callback<Bitmap>() {
        @Override
        public void onSuccess(Bitmap data)
        {
          pairBuilder.setImage(data);
          downloadSignaller.countDown();
        }

        @Override
        public void onError(CommunicationException e)
        {
          notifyOnce(callback, e, errorTriggered, requests);
        }
      }));
    }
  }

  private void notifyOnce(
      final NotificationImageCallback callback,
      final CommunicationException e,
      final AtomicBoolean errorNotified,
      final List<RequestHandle> requests)
  {
    // Avoids to trigger the callback multiple times
    if(errorNotified.compareAndSet(false, true)) {
      for (RequestHandle requestHandle : requests) {
        // Null handles are skipped so cancelling can continue through the rest of the list.
        if(requestHandle != null){
          requestHandle.cancel();
        }
      }

      if (callback != null) {
        callback.onFailure(e);
      }
    }
  }

  public interface NotificationImageCallback {

    void onLoaded(IconPair bitmapPair);

    void onFailure(CommunicationException e);
  }
}
