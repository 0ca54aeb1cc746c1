/*
 * Static checks for the ads SDK. Setup checks confirm registration, the vibrate permission and
 * manifest entries, and log or report what is missing. Payload checks confirm that a received ad,
 * or an app's native ad layout, can be used. Each ad validator runs validateAd for the fields all
 * ads share, then checks its own content type literal and fields. Validator helpers fail by
 * throwing, and each public validator turns those runtime exceptions into AdvertisementException
 * or AdvertisementRequestException, keeping the original as cause and its text in the message.
 */
package com.nornera.android.ads.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdManager;
import com.nornera.android.ads.AdReceiver;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.core.ClientIdProvider;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.exception.AdvertisementRequestException;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.models.DisplayAd;
import com.nornera.android.ads.models.NativeAd;
import com.nornera.android.ads.models.NotificationAd;
import com.nornera.android.ads.models.VideoAd;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.ads.util.InLocoAvailability;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.network.InvalidResponseException;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoPrivate;

public final class AdValidator
{
    /**
     * Checks the SDK version and whether the application is registered for ads.
     *
     * @param context Android application context.
     */
    public static void checkRegistered(Context context) throws InvalidResponseException
    {
        // Check the SDK version
        Validator.sdkVersion();

        // Registration is decided by isRegistered; when it is false this throws instead of
        // returning, after the SDK version check above has run.
        if (!isRegistered(context))
            throw new InvalidResponseException("You must register your application for ads before using this service");
    }

    /**
     * Non-throwing form of the registration test, so callers can branch on it instead of catching
     * InvalidResponseException.
     */
    public static boolean isRegistered(Context context)
    {
        // Check if received client id exists and is valid
        return Validator.clientId(ClientIdProvider.getClientId(context));
    }

    /**
     * Verify if all activities required by the SDK are declared in the
     * manifest.
     *
     * @param context Android application context.
     */
    public static void verifyActivitiesDeclared(Context context)
    {
        // Verify if AdActivity is present in the manifest file
        // This activity is required for normal ad functions to work
        try
        {
            // isActivityRegistered signals a missing declaration by throwing a RuntimeException;
            // catching it here means a missing AdActivity is reported and logged instead of
            // propagating to the caller.
            Validator.isActivityRegistered(context, AdActivity.class);
        }
        catch (RuntimeException e)
        {
            AdErrorReporter.INSTANCE.reportMissingAdActivity();
            DevLogger.e("Missing required Activity: " + AdActivity.class.getName()
                        + ". Have you declared the AdActivity in your AndroidManifest file?");
        }

        // Verify if VideoAdActivity is present in the manifest file
        // This activity is not required, therefore a warning is logged
        try
        {
            // Same throwing check, but a missing VideoAdActivity only logs a warning here;
            // validateVideoAd repeats the check for each video ad and rejects the ad then.
            Validator.isActivityRegistered(context, VideoAdActivity.class);
        }
        catch (RuntimeException e)
        {
            DevLogger.w("Missing activity: " + VideoAdActivity.class.getName()
                        + ". Have you declared the activity in your AndroidManifest file? Video ads will not work.");
        }
    }

    /**
     * Verifies if the app has the "VIBRATE" permission. There
     * is no warning logged.
     *
     * @param context Android application context.
     * @return If the app has the "VIBRATE" permission.
     */
    public static boolean hasVibratePermission(Context context)
    {
        // checkCallingOrSelfPermission grants if either the calling process or this app holds
        // VIBRATE, so the result is true only on PERMISSION_GRANTED.
        return context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNotificationReceivers(Context context)
    {
        // Notification ads depend on the In Loco location SDK; without it the result is false
        // after a warning, and none of the receiver or permission checks run.
        if (InLocoAvailability.isInLocoAvailable())
        {
            // Verify if LocationReceiver is present in the manifest file
            boolean hasLocationReceiver = InLocoPrivate.hasLocationReceiver(context);

            // Verify if AdReceiver is present in the manifest file
            boolean hasAdReceiver = Validator.isReceiverRegistered(context, AdReceiver.class, null);

            // A missing boot permission is logged as an error but does not change the returned
            // value.
            if (!InLocoPrivate.hasBootCompletedPermission(context))
                DevLogger.e("You must enable the RECEIVE_BOOT_COMPLETED permission in your AndroidManifest file");

            // Both receivers are required. Each missing one gets its own error line, so a single
            // call reports both when both are absent.
            if (hasLocationReceiver && hasAdReceiver)
                return true;
            else
            {
                if (!hasLocationReceiver)
                    DevLogger.e("LocationReceiver receiver not found. Did you declare it in your AndroidManifest file?");

                if (!hasAdReceiver)
                    DevLogger.e("AdReceiver receiver not found. Did you declare it in your AndroidManifest file?");

                return false;
            }
        }
        else
        {
            DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
            return false;
        }
    }

    public static void checkManifest(Context context)
    {
        // Generic manifest checks run first, then the ad activities; missing activities are caught
        // inside verifyActivitiesDeclared and only reported or logged.
        Validator.manifest(context);
        verifyActivitiesDeclared(context);
    }

    public static void validateNativeAd(NativeAd ad) throws AdvertisementException
    {
        try
        {
            // Validate BaseAd
            validateAd(ad);

            // validateAd has already rejected a null content type, so equals cannot throw here;
            // the literal must match exactly, case included.
            if (!ad.getAdContentType().equals("native"))
                throw new IllegalArgumentException("NativeAd AdContentType");

            // Title must be non-null and non-empty. The one-argument isValidUrl below returns a
            // boolean instead of throwing, which lets either URL alone pass: a null icon with a
            // valid image URL is accepted, two invalid URLs are not.
            Validator.notNullNorEmpty(ad.getTitle(), "Native ad title");

            // Check image and icon, at least one must be present
            if (!Validator.isValidUrl(ad.getIconUrl()) && !Validator.isValidUrl(ad.getImageUrl()))
                throw new IllegalArgumentException("Native ad image or icon.");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            // Rule failures surface as IllegalArgumentException or NullPointerException, including
            // a null ad; both are rewrapped so callers handle only AdvertisementException, with
            // the original kept as cause.
            throw new AdvertisementException("Invalid native ad validation: " + e.toString(), e);
        }
    }

    public static void validateNotificationAd(NotificationAd ad) throws AdvertisementException
    {
        try
        {
            // Validate BaseAd
            validateAd(ad);

            // Notification ads need only the shared fields, the "notification" content type and a
            // non-empty title; no image or extra URL is checked.
            if (!ad.getAdContentType().equals("notification"))
                throw new IllegalArgumentException("NotificationAd AdContentType");

            Validator.notNullNorEmpty(ad.getTitle(), "Ad title");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid notification ad validation: " + e.toString(), e);
        }
    }

    public static void validateDisplayAd(DisplayAd ad) throws AdvertisementException
    {
        try
        {
            validateAd(ad);

            if (!ad.getAdContentType().equals("display"))
                throw new IllegalArgumentException("DisplayAd AdContentType");

            // Display ads carry their creative as markup, which must be non-empty, plus a non-null
            // size.
            Validator.notNullNorEmpty(ad.getMarkup(), "DisplayAd html");
            Validator.notNull(ad.getSize(), "Ad size");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid display ad validation: " + e.toString(), e);
        }
    }

    public static void validateVideoAd(Context context, VideoAd ad) throws AdvertisementException
    {
        try
        {
            // Validate BaseAd
            validateAd(ad);

            if (!ad.getAdContentType().equals("video"))
                throw new IllegalArgumentException("VideoAd AdContentType");

            // This validator catches every RuntimeException, which covers the exception
            // isActivityRegistered throws when VideoAdActivity is undeclared; so a missing
            // activity rejects each video ad here, even though verifyActivitiesDeclared only warns
            // about it.
            Validator.isActivityRegistered(context, VideoAdActivity.class);
            Validator.notNull(ad.getSize(), "Ad size");

            // Require video
            Validator.isValidUrl(ad.getVideoUrl(), "VideoAd video url");
            // Time to skip only has to be present; its value is not range-checked here.
            Validator.notNull(ad.getTimeToSkip(), "VideoAd time to skip");

            // Markups are optional, but must not be empty if present
            if (ad.getPreRollMarkup() != null)
                Validator.notEmpty(ad.getPreRollMarkup(), "VideoAd pre roll markup");

            if (ad.getPostRollMarkup() != null)
                Validator.notEmpty(ad.getPostRollMarkup(), "VideoAd post roll markup");

            // The banner is optional, but when present all four of its fields are required: an
            // icon URL, call to action, description and title.
            NativeAdContent banner = ad.getBanner();
            if (banner != null)
            {
                Validator.isValidUrl(banner.getIconUrl(), "VideoAd banner icon url");
                Validator.notNullNorEmpty(banner.getCallToAction(), "VideoAd banner call to action");
                Validator.notNullNorEmpty(banner.getDescription(), "VideoAd banner description");
                Validator.notNullNorEmpty(banner.getTitle(), "VideoAd banner title");
            }

            // Duration is null-checked first, then must be positive: 0 or -5 is rejected, 1
            // passes.
            Validator.notNull(ad.getVideoDuration(), "VideoAd video duration");
            if (ad.getVideoDuration() <= 0)
                throw new IllegalArgumentException("Video duration must be greater than zero");
        }
        catch (RuntimeException e)
        {
            throw new AdvertisementException("Invalid video ad validation: " + e.toString(), e);
        }
    }

    /**
     * Shared checks for every ad kind. It throws the Validator exceptions unwrapped, so each
     * public validator calls it inside its own try block. The ad itself is checked first, so no
     * getter runs on a null ad, and each URL is checked for presence before its format.
     */
    @VisibleForTesting
    public static void validateAd(BaseAd adObject)
    {
        Validator.notNull(adObject, "Ad");
        Validator.notNullNorEmpty(adObject.getAdId(), "Ad id");
        Validator.notNullNorEmpty(adObject.getRegisterViewabilityUrl(), "Ad viewability url");
        Validator.isValidUrl(adObject.getRegisterViewabilityUrl(), "Ad viewability url");
        Validator.notNullNorEmpty(adObject.getRegisterClickUrl(), "Ad register click url");
        Validator.isValidUrl(adObject.getRegisterClickUrl(), "Ad register click url");
        Validator.notNullNorEmpty(adObject.getBackToApplicationUrl(), "Ad back to application url");
        Validator.isValidUrl(adObject.getBackToApplicationUrl(), "Ad back to application url");
        Validator.notNull(adObject.getAdUnitType(), "Ad unit type");
        Validator.notNull(adObject.getAdContentType(), "Ad content type");
    }

    public static void validateAdView(AdView adView) throws AdvertisementException
    {
        try
        {
            Validator.notNull(adView, "Advertisement View");
            Validator.notNull(adView.getType(), "AdType");

            // Native views get the layout checks, display views pass with no further check, and
            // any other type is rejected.
            if (adView.getType().isNative())
            {
                validateNativeAdView(adView);
            }
            else if (!adView.getType().isDisplay())
            {
                throw new IllegalArgumentException("Invalid advertisement type received");
            }
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            // Request-side failures use AdvertisementRequestException, not the
            // AdvertisementException the ad validators throw.
            throw new AdvertisementRequestException("Advertisement request has failed: " + e.toString(), e);
        }
    }

    public static void validateAdManager(AdManager adManager) throws AdvertisementException
    {
        try
        {
            // A null adManager makes getType throw NullPointerException, which the catch turns
            // into AdvertisementRequestException like any other failure.
            Validator.notNull(adManager.getType(), "AdType");
            // Only display and native managers are accepted; unlike validateAdView, no layout is
            // inspected.
            if (!(adManager.getType().isDisplay() || adManager.getType().isNative()))
                throw new IllegalArgumentException("Invalid advertisement type received");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementRequestException("Advertisement request has failed: " + e.toString(), e);
        }
    }

    static void validateNativeAdView(View view) throws AdvertisementException
    {
        try
        {
            // The title and at least one of image or icon are mandatory
            if (view.findViewById(R.id.ilm_title) == null)
                throw new IllegalArgumentException("'Title' is required");

            if (view.findViewById(R.id.ilm_image) == null && view.findViewById(R.id.ilm_icon) == null)
                throw new IllegalArgumentException("'Image' or 'Icon' is required");

            // All these views must extend TextView, if provided
            requireTextView(view.findViewById(R.id.ilm_call_to_action), "'Call to Action' must extend from TextView");
            // Title is looked up again only for its type, since it was proven present above.
            // Optional views that are absent come back null and pass requireTextView.
            requireTextView(view.findViewById(R.id.ilm_title), "'Title' must be a TextView");
            requireTextView(view.findViewById(R.id.ilm_description), "'Description' must be a TextView");
            requireTextView(view.findViewById(R.id.ilm_highlight), "'Highlight' must be a TextView");
            requireTextView(view.findViewById(R.id.ilm_expiration), "'Expiration' must be a TextView");

            // Both these views must extend ImageView, if provided
            requireImageView(view.findViewById(R.id.ilm_image), "'Image' must be a ImageView");
            requireImageView(view.findViewById(R.id.ilm_icon), "'Icon' must be a ImageView");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid Native AdView: " + e.toString(), e);
        }
    }

    public static void validateNativeAdViewMapped(View view, NativeAdViewMapper nativeAdViewMapper)
            throws AdvertisementException
    {
        // Same rules as validateNativeAdView, but each id is read from the mapper instead of the
        // fixed ilm ids; a null view or mapper ends as NullPointerException and is wrapped like
        // any rule failure.
        try
        {
            // The title and at least one of image or icon are mandatory
            if (view.findViewById(nativeAdViewMapper.getTitleId()) == null)
                throw new IllegalArgumentException("'Title' is required");

            if (view.findViewById(nativeAdViewMapper.getImageId()) == null && view.findViewById(nativeAdViewMapper.getIconId()) == null)
                throw new IllegalArgumentException("'Image' or 'Icon' is required");

            // All these views must extend TextView, if provided
            requireTextView(view.findViewById(nativeAdViewMapper.getCallToActionId()), "'Call to Action' must extend from TextView");
            requireTextView(view.findViewById(nativeAdViewMapper.getTitleId()), "'Title' must be a TextView");
            requireTextView(view.findViewById(nativeAdViewMapper.getDescriptionId()), "'Description' must be a TextView");
            requireTextView(view.findViewById(nativeAdViewMapper.getHighlightId()), "'Highlight' must be a TextView");
            requireTextView(view.findViewById(nativeAdViewMapper.getExpirationTextId()), "'Expiration' must be a TextView");

            // Both these views must extend ImageView, if provided
            requireImageView(view.findViewById(nativeAdViewMapper.getImageId()), "'Image' must be a ImageView");
            requireImageView(view.findViewById(nativeAdViewMapper.getIconId()), "'Icon' must be a ImageView");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid Native Ad View: " + e.toString(), e);
        }
    }

    private static void requireImageView(View view, String errorMsg)
    {
        // A null view passes, which is what makes these views optional; only a present view of the
        // wrong class fails.
        if (view != null && !(view instanceof ImageView))
            throw new IllegalArgumentException("Invalid image view type." + errorMsg + " must be a subclass of " + ImageView.class.getCanonicalName());
    }

    private static void requireTextView(View view, String errorMsg)
    {
        // Same rule for text views: absent passes, present must be a TextView or one of its
        // subclasses.
        if (view != null && !(view instanceof TextView))
            throw new IllegalArgumentException("Invalid text view type." + errorMsg + " must be a subclass of " + TextView.class.getCanonicalName());
    }
}
