/*
 * Binds native ads into app-supplied views: the builder stores a NativeViewBinder, and build wraps
 * it in a private manager that accepts only the "native" content type. Binding fills the texts and
 * images and installs one click listener that opens the ad through a launcher. It then hands the
 * container back as the ad's view, and release removes that listener again.
 */
package com.nornera.android.ads.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdViewManagerBuilder;
import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.models.NativeAd;
import com.nornera.android.ads.private_.AdLauncher;
import com.nornera.android.ads.private_.FullscreenAdFragment;
import com.nornera.android.ads.util.ImageViewDownloadManager;
import com.nornera.android.core.annotations.ApiAccess;

/**
 * Builds the view manager of a native AdManager: each native ad is bound into the views of the
 * NativeViewBinder, and a tap on the container opens the ad.
 */
@ApiAccess
public class NativeAdBuilder extends AdViewManagerBuilder
{
    private NativeViewBinder viewBinder;

    public NativeAdBuilder()
    {
        super(null);
    }

    public NativeAdBuilder setViewBinder(NativeViewBinder viewBinder)
    {
        this.viewBinder = viewBinder;
        return this;
    }

    @Override
    public AdViewManager build()
    {
        // Each call builds a new manager around the binder currently set.
        return new NativeAdViewManager(viewBinder);
    }

    private static class NativeAdViewManager extends AdViewManager
    {
        private final NativeViewBinder binder;

        NativeAdViewManager(NativeViewBinder binder)
        {
            this.binder = binder;
        }

        @Override
        public boolean supports(String adContentType)
        {
            return "native".equals(adContentType);
        }

        @Override
        public void bind(BaseAd baseAd, final Listener listener)
        {
            // The cast relies on supports: only ads of content type "native" are meant to reach
            // bind.
            final NativeAd ad = (NativeAd) baseAd;
            // Every view except the container is optional: setText and setImage skip null views.
            setText(binder.getTitle(), ad.getTitle());
            setText(binder.getDescription(), ad.getDescription());
            setText(binder.getHighlightText(), ad.getHighlightText());
            setText(binder.getCallToAction(), ad.getCallToAction());
            setText(binder.getExpirationText(), ad.getExpirationText());
            setImage(binder.getImage(), ad.getImageUrl());
            setImage(binder.getIcon(), ad.getIconUrl());

            View.OnClickListener clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Context context = view.getContext();
                    // The launcher is built on tap, from the ad and its click URL, so nothing is
                    // prepared until the user taps.
                    AdLauncher launcher = FullscreenAdFragment.createLauncher(ad, AdClickUrl.create(ad, null));
                    // When the launcher cannot launch, the tap does nothing and the listener hears
                    // nothing.
                    if (launcher.canLaunch(context))
                    {
                        AdActivity.startActivity(context, launcher.createLaunchParams());
                        listener.onLeftApplication();
                    }
                }
            };
            // The container and the call-to-action view share the same listener, so either one
            // opens the ad.
            binder.getContainer().setOnClickListener(clickListener);
            if (binder.getCallToAction() != null)
            {
                binder.getCallToAction().setOnClickListener(clickListener);
            }

            // Reported synchronously at the end of bind; images requested above may still be
            // loading.
            listener.onAdViewReady(ad, binder.getContainer());
        }

        private static void setText(TextView view, String text)
        {
            if (view != null)
            {
                view.setText(text);
                // A null text hides its view with GONE so the layout closes the gap; a non-null
                // text shows it.
                view.setVisibility(text != null ? View.VISIBLE : View.GONE);
            }
        }

        private static void setImage(ImageView view, String url)
        {
            if (view != null)
            {
                if (url != null)
                {
                    ImageViewDownloadManager.with(view.getContext()).load(url).into(view);
                }
                else
                {
                    // Clearing the drawable keeps a reused view from showing an earlier ad's image
                    // when this ad has none.
                    view.setImageDrawable(null);
                }
            }
        }

        @Override
        public void notifyReady()
        {
        }

        @Override
        public void release()
        {
            // Removes the click listeners bind installed, so the views stop opening the released
            // ad.
            binder.getContainer().setOnClickListener(null);
            if (binder.getCallToAction() != null)
            {
                binder.getCallToAction().setOnClickListener(null);
            }
        }
    }
}
