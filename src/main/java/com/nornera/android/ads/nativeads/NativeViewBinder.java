/*
 * Holds the views of an app's native ad layout: a container, a required title, and optional text
 * and image views. Builder receives these views directly or, when given a NativeAdViewMapper,
 * finds them by id inside the container. build then validates the result and throws
 * IllegalArgumentException if the checks fail. Views found through the mapper replace any that
 * were set directly.
 */
package com.nornera.android.ads.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.private_.AdViewValidator;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;

@ApiAccess
public class NativeViewBinder {

    private View mContainer;
    private TextView mTitle;
    private TextView mHighlight;
    private TextView mDescription;
    private TextView mCallToAction;
    private TextView mExpirationText;
    private ImageView mImage;
    private ImageView mIcon;

    /**
     * Copies the builder's references without checking them; only build runs isValid first.
     */
    public NativeViewBinder(Builder builder) {
        mContainer = builder.container;
        mTitle = builder.title;
        mHighlight = builder.highlight;
        mDescription = builder.description;
        mCallToAction = builder.callToAction;
        mExpirationText = builder.expirationText;
        mImage = builder.image;
        mIcon = builder.icon;
    }

    public View getContainer() {
        return mContainer;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public TextView getHighlightText() {
        return mHighlight;
    }

    public TextView getDescription() {
        return mDescription;
    }

    public TextView getCallToAction() {
        return mCallToAction;
    }

    public TextView getExpirationText() {
        return mExpirationText;
    }

    public ImageView getImage() {
        return mImage;
    }

    public ImageView getIcon() {
        return mIcon;
    }

    @ApiAccess
    public static class Builder {

        private View container;
        private TextView title;
        private TextView highlight;
        private TextView description;
        private TextView callToAction;
        private TextView expirationText;
        private ImageView image;
        private ImageView icon;
        private NativeAdViewMapper viewMapper;

        public Builder setContainer(View container) {
            this.container = container;
            return this;
        }

        public Builder setTitle(TextView title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(TextView description) {
            this.description = description;
            return this;
        }

        public Builder setHighlight(TextView highlight) {
            this.highlight = highlight;
            return this;
        }

        public Builder setCallToAction(TextView callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public Builder setExpirationText(TextView expirationText) {
            this.expirationText = expirationText;
            return this;
        }

        public Builder setImage(ImageView image) {
            this.image = image;
            return this;
        }

        public Builder setIcon(ImageView icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Setting a mapper makes build replace every subview set above with the views the mapper's
         * ids find in the container.
         */
        public Builder setMapper(NativeAdViewMapper viewMapper) {
            this.viewMapper = viewMapper;
            return this;
        }

        /**
         * Checks run in order and stop at the first failure. A null container or a null title logs
         * the reason and returns false.
         */
        public boolean isValid() {
            if (container == null) {
                DevLogger.e("The container View cannot be null");
                return false;
            }

            if (title == null) {
                DevLogger.e("The title TextView cannot be null");
                return false;
            }

            // Missing both images is only logged and does not by itself return false; the result
            // still comes from the descendant checks below.
            if (image == null && icon == null) {
                DevLogger.e("It is necessary to set either the icon or content image");
            }

            // The chain short-circuits, so the first subview that fails the AdViewValidator check
            // decides the result and later views are not checked.
            return AdViewValidator.isDescendantOf(container, title, false) &&
                    AdViewValidator.isDescendantOf(container, highlight, true) &&
                    AdViewValidator.isDescendantOf(container, description, true) &&
                    AdViewValidator.isDescendantOf(container, callToAction, true) &&
                    AdViewValidator.isDescendantOf(container, expirationText, true) &&
                    AdViewValidator.isDescendantOf(container, image, true) &&
                    AdViewValidator.isDescendantOf(container, icon, true);

        }

        /**
         * Needs viewMapper to be non-null, which build ensures. Each lookup overwrites its field,
         * so a title set directly is replaced, and an id with no matching view, such as the
         * default -1, leaves that field null.
         */
        private void extractViewsFromMapper() {
            // Without a container nothing is looked up, and isValid then rejects the builder for
            // its null container.
            if (container != null) {
                // These casts throw ClassCastException out of build if a mapped id belongs to a
                // view of another type, for example an ImageView under the title id.
                title = (TextView) container.findViewById(viewMapper.getTitleId());
                description = (TextView) container.findViewById(viewMapper.getDescriptionId());
                highlight = (TextView) container.findViewById(viewMapper.getHighlightId());
                callToAction = (TextView) container.findViewById(viewMapper.getCallToActionId());
                expirationText = (TextView) container.findViewById(viewMapper.getExpirationTextId());
                image = (ImageView) container.findViewById(viewMapper.getImageId());
                icon = (ImageView) container.findViewById(viewMapper.getIconId());
            }
        }

        public NativeViewBinder build() {
            // Extraction must come before validation, so the views taken from the mapper are the
            // ones that get checked.
            if (viewMapper != null) {
                extractViewsFromMapper();
            }

            if (!isValid()) {
                throw new IllegalArgumentException("The container view can't be null and it is " +
                        "necessary to set at least the title label and either the " +
                        "icon or content image. Also, every subview must be a descendent of the container view.");
            }
            return new NativeViewBinder(this);
        }
    }


}
