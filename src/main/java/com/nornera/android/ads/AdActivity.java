/*
 * Shows an SDK fragment full screen in an activity started by intent. startActivity parks the
 * launch parameters' fragment factory in a process-wide map under a fresh id, and sends only the
 * id, theme and arguments in the intent. onCreate takes the factory out by that id, builds the
 * fragment and adds it under a fixed tag. onBackPressed uses that tag to offer the back press to
 * the fragment first.
 */
package com.nornera.android.ads;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornera.android.ads.private_.AdLaunchParams;
import com.nornera.android.core.BaseFragment;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.util.FragmentFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hosts the SDK's fullscreen fragments (ads, clicks, mini browser) with the theme the launch
 * parameters name. Declare it in the app's manifest.
 */
@ApiAccess
public class AdActivity extends Activity
{
    private static final String EXTRA_FACTORY_ID = "com.nornera.android.ads.FACTORY_ID";
    private static final String EXTRA_THEME = "com.nornera.android.ads.THEME";
    private static final String EXTRA_ARGUMENTS = "com.nornera.android.ads.ARGUMENTS";
    private static final String FRAGMENT_TAG = "com.nornera.android.ads.FRAGMENT";

    /** The factories are kept in the process; the intent carries their id. */
    private static final Map<Integer, FragmentFactory> factories = new HashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger();

    /**
     * @throws android.content.ActivityNotFoundException when the activity is not declared
     */
    public static void startActivity(Context context, AdLaunchParams params)
    {
        int id = nextId.incrementAndGet();
        synchronized (factories)
        {
            factories.put(id, params.getFragmentFactory());
        }
        Intent intent = new Intent(context, params.getActivityClass());
        intent.putExtra(EXTRA_FACTORY_ID, id);
        intent.putExtra(EXTRA_THEME, params.getThemeResId());
        if (params.getExtras() != null)
        {
            intent.putExtra(EXTRA_ARGUMENTS, params.getExtras());
        }
        // Starting from a context that is not an activity needs the new-task flag.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try
        {
            context.startActivity(intent);
        }
        catch (RuntimeException e)
        {
            // A failed launch, such as an undeclared activity, drops its factory before
            // rethrowing, so no entry waits for an activity that never comes.
            synchronized (factories)
            {
                factories.remove(id);
            }
            throw e;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        // Zero means no theme was given; setTheme comes before super.onCreate so the window is
        // built with it.
        if (theme != 0)
        {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores its fragment and the factory is already
        // gone, so a fragment is built only on first creation.
        if (savedInstanceState == null)
        {
            FragmentFactory factory;
            synchronized (factories)
            {
                factory = factories.remove(intent.getIntExtra(EXTRA_FACTORY_ID, -1));
            }
            Fragment fragment = factory != null
                    ? factory.create(this, intent.getBundleExtra(EXTRA_ARGUMENTS))
                    : null;
            // An unknown id (a missing extra reads as -1) or a null fragment leaves nothing to
            // show, so the activity closes.
            if (fragment == null)
            {
                finish();
                return;
            }
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed())
        {
            return;
        }
        super.onBackPressed();
    }
}
