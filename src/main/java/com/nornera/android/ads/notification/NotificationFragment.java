/*
 * Opens a notification ad's HTML in a full-screen WebView. newInstance wraps the ad in a launcher
 * whose launch params carry the ad under the "ad" argument, a fragment factory and a full-screen
 * theme without an action bar. The fragment reads the ad back in onCreateView to build the
 * WebView, and onDestroyView destroys it.
 */
package com.nornera.android.ads.notification;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nornera.android.ads.R;
import com.nornera.android.ads.models.NotificationAd;
import com.nornera.android.ads.private_.AdBaseFragment;
import com.nornera.android.ads.private_.AdLaunchParams;
import com.nornera.android.ads.private_.AdLauncher;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentFactory;

/**
 * Shows the page of a tapped notification ad.
 */
public class NotificationFragment extends AdBaseFragment
{
    private static final String TAG = LogTags.getTag(NotificationFragment.class);

    private WebView webView;

    public static AdLauncher newInstance(final NotificationAd ad)
    {
        return new AdLauncher()
        {
            @Override
            public boolean canLaunch(Context context)
            {
                // Launchable only with an ad that has HTML, which onCreateView then loads.
                return ad != null && ad.getHtml() != null;
            }

            @Override
            public AdLaunchParams createLaunchParams()
            {
                Bundle args = new Bundle();
                args.putSerializable("ad", ad);
                return new AdLaunchParams(createFactory(), R.style.Theme_NorneRa_NoActionBar_Fullscreen, args);
            }
        };
    }

    private static FragmentFactory createFactory()
    {
        return new FragmentFactory()
        {
            @Override
            public Fragment create(Activity activity, Bundle args)
            {
                NotificationFragment fragment = new NotificationFragment();
                fragment.setArguments(args);
                return fragment;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            NotificationAd ad = (NotificationAd) getArguments().getSerializable("ad");
            // Built with the hosting activity as its context.
            webView = new WebView(getActivity());
            // The HTML loads as UTF-8 text/html with no base URL and no history URL.
            webView.loadDataWithBaseURL(null, ad.getHtml(), "text/html", "UTF-8", null);
            return webView;
        }
        catch (Throwable throwable)
        {
            // Any failure, including a missing or wrong "ad" argument, goes to handleError, and
            // the fragment then has no view.
            handleError(TAG, throwable);
        }
        return null;
    }

    @Override
    public void onDestroyView()
    {
        if (webView != null)
        {
            // The WebView is destroyed and dropped before the superclass tears down the view.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
