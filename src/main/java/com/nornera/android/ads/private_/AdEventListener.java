package com.nornera.android.ads.private_;

import android.graphics.PointF;

import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.core.network.RequestRecord;

import java.util.Map;

/**
 * Callbacks for ad lifecycle, interaction, video and network events. Time parameters are in
 * milliseconds where the name says so.
 */
public interface AdEventListener
{

  void onClick(BaseAd ad, long clickTimestamp);

  /**
   * Playback position and total duration of the ad, in the same unit.
   */
  void onAdProgress(BaseAd advertisement, long position, long duration);

  void onAdAction(BaseAd ad, long clientActionTimeMillis, String action);

  void onAdStateChanged(BaseAd ad, long stateChangedTimeMillis, boolean viewable);

  /**
   * childViewAction tells whether the touch hit a child view. viewTitle and viewType describe that
   * view.
   */
  void onAdTouched(BaseAd ad,
                   PointF touchPosition,
                   boolean childViewAction,
                   String viewTitle,
                   String viewType,
                   long touchTimeMillis);

  void onAdPresented(BaseAd ad, AdViewabilityTracker adViewabilityTracker);

  void start();

  void onRewardGranted(BaseAd baseAd, Reward reward);

  void onVideoAction(BaseAd ad, VideoEvent event, String action);

  void onVideoEvent(BaseAd ad, VideoEvent event, Map<String, Object> data);

  void onCustomEvent(BaseAd ad, String event, Map<String, Object> data);

  void onAdFailed(BaseAd ad, Throwable e);

  void onRequestResult(RequestRecord request);

  void onLoadStarted(String url, long time, String type, BaseAd ad);

  void onLoadFinished(String mediaType, long time, String type, String origin);

  void onAdShown(BaseAd baseAd, long startRenderingTime);

  void onBackToAppError(BaseAd baseAd, Throwable e);

  void onBackToApp(BaseAd baseAd, long time);

  void onAdError(BaseAd baseAd, Throwable e);

  void onAdCompleted(BaseAd baseAd, long time);

  void onClickError(BaseAd baseAd, Throwable e);

  void onAdSkipped(BaseAd baseAd, long time);

}
