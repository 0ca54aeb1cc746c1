/*
 * Turns SDK broadcasts into notification ads. A show action runs an ad request through AdsCore.
 * When the response holds a NotificationAd, show() creates a notification channel and posts a
 * notification. Tapping that notification sends a broadcast to AdReceiver with the open action and
 * the serialized ad. On that open action, handleIntent reads the ad back from the extra and starts
 * AdActivity with a launcher built around the ad's click URL. The request and the notification use
 * the context given to the constructor; the open branch uses the context passed with the
 * broadcast.
 */
package com.nornera.android.ads.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdReceiver;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.core.AdRequestTask;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.models.AdRequestParam;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.models.NotificationAd;
import com.nornera.android.ads.private_.AdLauncher;
import com.nornera.android.ads.private_.FullscreenAdFragment;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.NotificationChannelConfig;
import com.nornera.android.core.network.NotificationChannelHelper;

public class NotificationHandlerImpl implements NotificationHandler
{
    public static final String ACTION_SHOW = "com.nornera.android.ads.SHOW_NOTIFICATION_AD";
    public static final String ACTION_OPEN = "com.nornera.android.ads.OPEN_NOTIFICATION_AD";
    /**
     * Extra key for the serialized ad that show() puts into the tap intent and the open branch
     * reads back.
     */
    private static final String EXTRA_AD = "com.nornera.android.ads.AD";
    private static final String TAG = LogTags.getTag(NotificationHandlerImpl.class);

    private final Context context;
    private final AdsCore adsCore;
    private final Logger logger;

    public NotificationHandlerImpl(Context context, AdsCore adsCore, Logger logger)
    {
        this.context = context;
        this.adsCore = adsCore;
        this.logger = logger;
    }

    @Override
    public void handleIntent(Context context, Intent intent)
    {
        try
        {
            if (ACTION_SHOW.equals(intent.getAction()))
            {
                requestAd();
            }
            else if (ACTION_OPEN.equals(intent.getAction()))
            {
                // The ad is null when the intent has no such extra; the launcher then gets a null
                // click URL too, and canLaunch decides whether anything starts.
                BaseAd ad = (BaseAd) intent.getSerializableExtra(EXTRA_AD);
                // The tap opens the ad through the click host, which registers the click.
                AdLauncher launcher = FullscreenAdFragment.createLauncher(ad, ad != null ? AdClickUrl.create(ad, null) : null);
                if (launcher.canLaunch(context))
                {
                    AdActivity.startActivity(context, launcher.createLaunchParams());
                }
            }
        }
        catch (Throwable throwable)
        {
            // Catching Throwable means any failure, including a bad cast of the extra, is only
            // logged and never escapes the broadcast handling.
            logger.logError(TAG, throwable, AdErrorReporter.DEFAULT);
        }
    }

    private void requestAd()
    {
        // The request runs asynchronously through adsCore; onResponse or onFailure is called
        // later, so requestAd returns before any notification exists.
        adsCore.execute(new AdRequestTask<AdResponse>(context, new AdRequestParam("notification", null, 7), new AdResponseParser())
        {
            @Override
            public void onResponse(AdResponse response)
            {
                // A response whose ad is of another type, or is null, is dropped without any log.
                if (response.getAd() instanceof NotificationAd)
                {
                    show((NotificationAd) response.getAd());
                }
            }

            @Override
            public void onFailure(AdError error)
            {
                DevLogger.w("Notification ad request failed: " + error);
            }
        });
    }

    private void show(NotificationAd ad)
    {
        // The channel is created on every show with a fixed id, and the returned id is the one the
        // builder uses; vibration follows the current ad.
        String channelId = NotificationChannelHelper.createChannel(context,
                new NotificationChannelConfig.Builder()
                        .setNameRes(R.string.ilm_notification_channel_name)
                        .setId("In Loco Ads")
                        .setDescriptionRes(R.string.ilm_notification_channel_description)
                        .setVibrationEnabled(ad.isVibrationEnabled())
                        .setImportance(NotificationManager.IMPORTANCE_DEFAULT)
                        .build());
        Intent open = new Intent(context, AdReceiver.class).setAction(ACTION_OPEN).putExtra(EXTRA_AD, ad);
        // Using the ad's hashCode as request code keeps pending intents of different ads apart;
        // with FLAG_UPDATE_CURRENT, an ad with the same hash replaces the earlier intent's extras.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, ad.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(ad.getTitle())
                .setContentText(ad.getDescription())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // A null sound silences this notification when the ad disables sound; otherwise the
        // builder's default applies.
        if (!ad.isSoundEnabled())
        {
            builder.setSound(null);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(ad.getAdId(), 0, builder.build());
        // The shown event is reported with the wall-clock time after the notification is posted.
        AdsServiceLocator.getAdEventListener().onAdShown(ad, System.currentTimeMillis());
    }
}
