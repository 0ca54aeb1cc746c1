/*
 * Builds a display-ad content view whose AdType is given in code or read from layout attributes.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.core.annotations.ApiAccess;

/**
 * The view a display ad of an AdManager is shown in. In a layout its type is set with the
 * ilmAdType attribute.
 */
@ApiAccess
public class AdView extends AdContentView
{
    public AdView(Context context, AdType type)
    {
        super(context, type);
    }

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, readType(context, attrs));
    }

    private static AdType readType(Context context, AttributeSet attrs)
    {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ilmBaseAdView);
        try
        {
            // The attribute value is used as an AdType ordinal, so the enum's constant order
            // decides which type each value selects; without the attribute the type is BANNER.
            return AdType.values()[array.getInt(R.styleable.ilmBaseAdView_ilmAdType, AdType.BANNER.ordinal())];
        }
        finally
        {
            // Recycling in finally returns the array even when the lookup throws.
            array.recycle();
        }
    }
}
