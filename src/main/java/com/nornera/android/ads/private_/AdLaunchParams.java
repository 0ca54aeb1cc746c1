/*
 * Immutable set of values needed to open an ad screen: the factory that creates its fragment, a
 * theme resource, optional extras and the activity class to start.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.core.util.FragmentFactory;

public class AdLaunchParams {

    private final FragmentFactory fragmentFactory;
    private final int themeResId;
    private final Bundle extras;
    private final Class<?> activityClass;

    /**
     * The shorter constructors default the activity to AdActivity, and this one also leaves extras
     * null, so callers of getExtras must handle null.
     */
    public AdLaunchParams(FragmentFactory fragmentFactory, int themeResId) {
        this(fragmentFactory, themeResId, null, AdActivity.class);
    }

    public AdLaunchParams(FragmentFactory fragmentFactory, int themeResId, Bundle extras) {
        this(fragmentFactory, themeResId, extras, AdActivity.class);
    }

    public AdLaunchParams(FragmentFactory fragmentFactory,
                          int themeResId, Bundle extras, Class<?> activityClass) {
        this.fragmentFactory = fragmentFactory;
        this.themeResId = themeResId;
        this.extras = extras;
        this.activityClass = activityClass;
    }

    public FragmentFactory getFragmentFactory() {
        return this.fragmentFactory;
    }

    public int getThemeResId() {
        return this.themeResId;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public Class<?> getActivityClass() {
        return this.activityClass;
    }

}
