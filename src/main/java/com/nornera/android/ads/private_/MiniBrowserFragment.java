/*
 * Shows a URL in an embedded WebView with a thin progress bar, title and subtitle updates, share
 * and open-in-browser actions, and back navigation through the page history. When an ad is
 * supplied, a PageViewTracker receives one page-view time and one view duration per page. Both are
 * measured from the first onPageStarted. Three fields record the load start time and whether each
 * event has been sent. onCreate restores them and onSaveInstanceState writes them, so a recreated
 * fragment does not report the same events twice. Links that Device says are not only for a
 * browser are handed to other apps instead of loading in place.
 */
package com.nornera.android.ads.private_;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nornera.android.ads.R;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.util.IntentFactory;
import com.nornera.android.core.util.ScreenInfo;

public class MiniBrowserFragment
    extends AdBaseFragment
{

  private static final String TAG = LogTags.getTag(MiniBrowserFragment.class);

  private WebView webView;

  /**
   * Used to size and position the progress bar in device pixels.
   */
  private ScreenInfo dimens;

  /**
   * Null when no ad was supplied, and every tracking call checks for that.
   */
  private PageViewTracker pageViewManager;

  // region Saving State

  private long loadStartedTimestamp;

  private boolean pageViewed;

  private boolean pageLoaded;

  // endregion

  public static AdLauncher newInstance(final String url)
  {
    // Launching without an ad gives a browser that tracks nothing.
    return MiniBrowserFragment.newInstance(url, (BaseAd) null);
  }

  public static AdLauncher newInstance(final String url, final BaseAd advertisement)
  {
    return new AdLauncher()
    {
      @Override
      public boolean canLaunch(Context context)
      {
        // Only null is rejected here; the URL is not otherwise validated before launch.
        return url != null;
      }

      @Override
      public AdLaunchParams createLaunchParams()
      {
        Bundle args = new Bundle();
        args.putSerializable("url", url);
        // putSerializable accepts the ad only because BaseAd is Serializable, and onCreate reads
        // it back with a cast.
        args.putSerializable("advertisement", advertisement);
        return new AdLaunchParams(createFactory(), R.style.Theme_NorneRa_ActionBar, args);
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
        return createFragment(activity, args);
      }

      public AdBaseFragment createFragment(Activity activity, Bundle args)
      {
        MiniBrowserFragment fragment = new MiniBrowserFragment();
        fragment.setArguments(args);
        return fragment;
      }
    };
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    try
    {
      setHasOptionsMenu(true);

      BaseAd ad = (BaseAd) getArguments().get("advertisement");
      // The null check keeps any tracker that already exists on this instance, so its state is not
      // replaced.
      if (pageViewManager == null && ad != null)
      {
        pageViewManager = new PageViewTracker(ad);
      }

      // The flags are reset first, then overwritten from the saved state, so a fresh start and a
      // restore follow the same path.
      loadStartedTimestamp = 0;
      pageViewed = false;
      pageLoaded = false;

      dimens = AdsServiceLocator.getScreenInfo();

      if (savedInstanceState != null)
      {
        // The keys read here must match the ones written in onSaveInstanceState character for
        // character, or the defaults above are used silently.
        loadStartedTimestamp = savedInstanceState.getLong("LoadStartedTimestap", loadStartedTimestamp);
        pageViewed = savedInstanceState.getBoolean("PageViewed", pageViewed);
        pageLoaded = savedInstanceState.getBoolean("PageLoaded", pageLoaded);

        if (pageViewManager != null)
        {
          pageViewManager.restoreState(savedInstanceState.getBundle("AdPageViewManager"));
        }
      }

      ActionBar actionBar = getActivity().getActionBar();
      if (actionBar != null)
      {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
      }
    }
    catch (Throwable e)
    {
      // Any failure during setup reports the error and closes the screen instead of showing a
      // half-built browser.
      handleError(TAG, e);
      finish();
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    try
    {
      final ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
      progressBar.setMax(100);
      // The bar is added to the window's decor view rather than to the returned WebView, so it can
      // overlap the action bar edge.
      final FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
      decorView.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                  (int) dimens.dpToPx(8)));
      progressBar.getViewTreeObserver()
          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
          {
            @Override
            public void onGlobalLayout()
            {
              View activityView = decorView.findViewById(android.R.id.content);
              // Runs on every layout pass and centres the bar's 8dp height on the top edge of the
              // content area. For example, if dpToPx(8) gives 24, the bar sits 12 px above the
              // content's top.
              progressBar.setY(activityView.getY() - dimens.dpToPx(8) / 2);
            }
          });

      webView = new WebView(getActivity());
      WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled(true);
      BaseAd ad = (BaseAd) getArguments().get("advertisement");
      if (ad != null && ad.isOverviewModeEnabled())
      {
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
      }

      webView.setWebViewClient(new WebViewClient()
      {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url)
        {
          // Returns true, which stops the WebView from loading the URL, whenever Device does not
          // report the URL as handled only by a browser app. In that case the URL goes to an
          // external activity. If no activity can take it, the URL is still not loaded here.
          boolean rv = !Device.canHandleIntentForUriOnlyOnBrowserApp(getActivity(), url);
          if (rv)
          {
            try
            {
              startActivity(IntentFactory.createViewIntent(getActivity(), url));
            }
            catch (ActivityNotFoundException e)
            {

            }
          }
          return rv;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
          progressBar.setVisibility(View.VISIBLE);
          getActivity().setTitle(getString(R.string.ilm_loading) + "...");

          ActionBar actionBar = getActivity().getActionBar();
          if (actionBar != null)
          {
            actionBar.setSubtitle(url);
          }

          // The first start sets the base time. A later start before any page view is recorded is
          // treated as a redirect, and the time to that redirect counts as the page view.
          if (loadStartedTimestamp == 0)
          {
            loadStartedTimestamp = SystemClock.elapsedRealtime();
          }
          else
          {
            // Redirect
            if (!pageViewed && pageViewManager != null)
            {
              pageViewManager.registerPageView(SystemClock.elapsedRealtime() - loadStartedTimestamp);
              pageViewed = true;
            }
          }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
          progressBar.setVisibility(View.INVISIBLE);

          // Both reports use the same base time. For example, if the load starts at 10,000, a
          // redirect starts at 10,400 and the page finishes at 11,200, the page view gets 400 and
          // the view duration gets 1,200. Without a redirect, both get 1,200.
          if (!pageViewed && pageViewManager != null)
          {
            pageViewManager.registerPageView(SystemClock.elapsedRealtime() - loadStartedTimestamp);
            pageViewed = true;
          }

          // pageLoaded keeps the duration to one report per fragment, even though onPageFinished
          // fires for every later navigation.
          if (!pageLoaded && pageViewManager != null)
          {
            pageViewManager.reportViewDuration(SystemClock.elapsedRealtime() - loadStartedTimestamp);
            pageLoaded = true;
          }
        }
      });

      webView.setWebChromeClient(new WebChromeClient()
      {
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
          getActivity().setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
          progressBar.setProgress(newProgress);
        }
      });
      return webView;
    }
    catch (Throwable e)
    {
      handleError(TAG, e);
      finish();
    }
    // Returning null means the framework skips onViewCreated, so the loadUrl call there never sees
    // a null webView.
    return null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    String url = getArguments().getString("url");
    // Loading happens only after the view exists, so the clients set in onCreateView see the first
    // onPageStarted.
    webView.loadUrl(url);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.ilm_mini_browser_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    // Share and open-in-browser both use the WebView's current URL, which may differ from the
    // launch URL after navigation.
    if (id == R.id.ilm_action_share)
    {
      Intent sharingIntent = new Intent(Intent.ACTION_SEND);
      sharingIntent.setType("text/plain");
      sharingIntent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
      sharingIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
      startActivity(sharingIntent);
    }
    else if (id == R.id.ilm_action_open_browser)
    {
      startActivity(IntentFactory.createViewIntent(getActivity(), webView.getUrl()));
    }
    else if (id == android.R.id.home)
    {
      finish();
    }
    // Returns true for every item, including ids not handled above.
    return true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Failures while saving are only reported; unlike in onCreate, the fragment is not finished
    // here.
    super.onSaveInstanceState(outState);

    try
    {
      if (pageViewManager != null)
      {
        Bundle adPageViewManagerBundle = new Bundle();
        pageViewManager.saveState(adPageViewManagerBundle);
        outState.putBundle("AdPageViewManager", adPageViewManagerBundle);
      }

      outState.putLong("LoadStartedTimestap", loadStartedTimestamp);
      outState.putBoolean("PageViewed", pageViewed);
      outState.putBoolean("PageLoaded", pageLoaded);
    }
    catch (Throwable e)
    {
      handleError(TAG, e);
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    webView.onPause();
  }

  @Override
  public void onResume()
  {
    // The WebView resumes before the framework's onResume, the mirror of onPause, which pauses it
    // afterwards.
    webView.onResume();
    super.onResume();
  }

  @Override
  public void onDestroy()
  {
    if (webView != null)
    {
      webView.destroy();
      // Cleared so onBackPressed, which can run after destruction, sees no destroyed WebView.
      webView = null;
    }
    super.onDestroy();
  }

  @Override
  public boolean onBackPressed()
  {
    // Back first walks the WebView history. Only at the first page does it fall through to the
    // base class.
    if (webView != null && webView.canGoBack())
    {
      webView.goBack();
      return true;
    }

    return super.onBackPressed();
  }

}
