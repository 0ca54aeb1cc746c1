/*
 * Defines the callback contract through which ad activity is reported. It covers request and load
 * outcomes, web view loading, rendering and presentation, touches and clicks, returns to the app,
 * page views and loads, video and custom events, rewards, and failures. Timing values travel as
 * long timestamps or durations. Most callbacks carry the BaseAd they concern. The request-level
 * callbacks identify the request by its id instead.
 */
package com.nornera.android.ads.private_;

import android.graphics.PointF;

import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.core.network.RequestRecord;

import java.util.Map;

/**
 * Implementations receive every event for an ad, so each callback should return quickly and must
 * tolerate being called for any ad.
 */
public interface AdEventListener
{

  void onClick(BaseAd ad, long clickTimestamp);

  void onWebViewLoading(BaseAd ad, long beginShowTimestamp, long timestamp);

  void onWebViewLoadingError(BaseAd ad, long creationTime, String errorMessage);

  void onAdLoad(BaseAd ad, long duration, boolean success);

  void onAdTouched(BaseAd ad,
                   PointF touchPosition,
                   boolean childViewAction,
                   String viewTitle,
                   String viewType,
                   long touchTimeMillis);

  void onAdPresented(BaseAd ad, AdViewabilityTracker adViewabilityTracker);

  /**
   * Takes no ad or request argument.
   */
  void start();

  void onRewardGranted(BaseAd baseAd, Reward reward);

  void onVideoEventError(BaseAd ad, VideoEvent event, String errorMessage);

  void onVideoEvent(BaseAd ad, VideoEvent event, Map<String, Object> data);

  void onCustomEvent(BaseAd ad, String event, Map<String, Object> data);

  void onAdFailed(BaseAd ad, Throwable e);

  void onRequestResult(RequestRecord request);

  /**
   * Pairs with onAdRequestFailure through the shared requestId and beginLoadTimestamp.
   */
  void onLoadStarted(String requestId, long beginLoadTimestamp, String userSelectedClid, BaseAd ad);

  void onAdRequestFailure(String requestId, long beginLoadTimestamp, String reason, String selectedClid);

  void onAdShown(BaseAd baseAd, long startRenderingTime);

  void onBackToAppError(BaseAd baseAd, Throwable e);

  void onBackToApp(BaseAd baseAd, long time);

  void onPageViewError(BaseAd baseAd, Throwable e);

  void onPageView(BaseAd baseAd, long viewDuration);

  void onClickError(BaseAd baseAd, Throwable e);

  void onPageLoad(BaseAd baseAd, long viewDuration);

}
