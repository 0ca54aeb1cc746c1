/*
 * Declares the ad core's two jobs: running AdRequestTasks, and keeping one fullscreen ad and one
 * CloseableLayoutHolder that a setter stores and a getter hands back later.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.private_.CloseableLayoutHolder;

/**
 * Runs the ad requests and holds what a fullscreen ad hands over to the AdActivity it starts.
 */
public interface AdsCore
{
    void execute(AdRequestTask<?> task);

    void setFullscreenAd(FullscreenAd fullscreenAd);

    FullscreenAd getFullscreenAd();

    void setLayoutHolder(CloseableLayoutHolder layoutHolder);

    CloseableLayoutHolder getLayoutHolder();
}
