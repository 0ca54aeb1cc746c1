/*
 * Checks the validation rules for native ad views. NativeViewBinder.Builder.build throws
 * IllegalArgumentException when there is no title or when a bound view is not a child of the
 * container. AdValidator throws AdvertisementException when a mapped id points at a view of the
 * wrong class.
 */
package com.nornera.android.ads.nativeads;

import android.app.Application;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Invalid native view bindings are rejected: a title is required, every bound view must be inside
 * the container, and mapped views must have the right kind.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeViewRulesTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This passes only if build throws IllegalArgumentException. Any other exception propagates
     * and fails the test, and a normal return fails explicitly.
     */
    private static void assertRejected(NativeViewBinder.Builder builder)
    {
        try
        {
            builder.build();
            fail("accepted an invalid binding");
        }
        catch (IllegalArgumentException expected)
        {
            // rejected
        }
    }

    @Test
    public void bindingsNeedATitleAndViewsInsideTheContainer()
    {
        LinearLayout container = new LinearLayout(app);
        TextView title = new TextView(app);
        ImageView icon = new ImageView(app);
        container.addView(title);
        container.addView(icon);

        // Baseline: a container with the title and icon as direct children is accepted, so each
        // rejection below is caused by its one change.
        assertNotNull(new NativeViewBinder.Builder().setContainer(container).setTitle(title).setIcon(icon).build());
        // The icon is inside the container but there is no title.
        assertRejected(new NativeViewBinder.Builder().setContainer(container).setIcon(icon));
        // The title is a new TextView that was never added to the container.
        assertRejected(new NativeViewBinder.Builder().setContainer(container).setTitle(new TextView(app)));
        // The title is valid, but the image view sits outside the container.
        assertRejected(new NativeViewBinder.Builder().setContainer(container).setTitle(title).setImage(new ImageView(app)));
    }

    @Test
    public void mappedViewsMustHaveTheirKind() throws Exception
    {
        LinearLayout container = new LinearLayout(app);
        TextView title = new TextView(app);
        // Ids are set by hand because the mapper refers to views only by id.
        title.setId(1);
        ImageView image = new ImageView(app);
        image.setId(2);
        container.addView(title);
        container.addView(image);
        NativeAdViewMapper.Builder mapper = new NativeAdViewMapper.Builder().setTitleId(1).setImageId(2);

        // This call must not throw. The same builder is then reused with one more id.
        AdValidator.validateNativeAdViewMapped(container, mapper.build());
        try
        {
            // setHighlightId changes the shared builder, so highlight id 2 names the ImageView
            // where a text view is required.
            AdValidator.validateNativeAdViewMapped(container, mapper.setHighlightId(2).build());
            fail("an image accepted as the highlight text");
        }
        catch (AdvertisementException expected)
        {
            // rejected
        }
    }
}
