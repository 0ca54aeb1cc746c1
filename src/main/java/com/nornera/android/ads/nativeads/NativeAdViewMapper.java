/*
 * Collects the view resource ids of a native ad layout, so NativeViewBinder can look the views up
 * inside a container instead of being given each view. Builder gathers the ids through chained
 * setters, and build copies them into an immutable mapper; any id that is never set stays -1.
 */
package com.nornera.android.ads.nativeads;

import android.support.annotation.IdRes;

import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class NativeAdViewMapper {

    @IdRes
    private final int mTitleId;
    @IdRes
    private final int mDescriptionId;
    @IdRes
    private final int mHighlightId;
    @IdRes
    private final int mCallToActionId;
    @IdRes
    private final int mExpirationTextId;
    @IdRes
    private final int mImageId;
    @IdRes
    private final int mIconId;

    /**
     * Copies the builder's values, so later changes to the same builder do not affect a mapper
     * already built.
     */
    public NativeAdViewMapper(Builder builder) {
        mTitleId = builder.titleId;
        mDescriptionId = builder.descriptionId;
        mHighlightId = builder.highlightId;
        mCallToActionId = builder.callToActionId;
        mExpirationTextId = builder.expirationTextId;
        mImageId = builder.imageId;
        mIconId = builder.iconId;
    }

    public int getTitleId() {
        return mTitleId;
    }

    public int getDescriptionId() {
        return mDescriptionId;
    }

    public int getHighlightId() {
        return mHighlightId;
    }

    public int getCallToActionId() {
        return mCallToActionId;
    }

    public int getExpirationTextId() {
        return mExpirationTextId;
    }

    public int getImageId() {
        return mImageId;
    }

    public int getIconId() {
        return mIconId;
    }

    @ApiAccess
    public static class Builder {

        /**
         * -1 marks an id that was never set. It equals the platform's View.NO_ID, so a lookup with
         * it finds no view and the binder gets null for that slot.
         */
        @IdRes
        private int titleId = -1;
        @IdRes
        private int descriptionId = -1;
        @IdRes
        private int highlightId = -1;
        @IdRes
        private int callToActionId = -1;
        @IdRes
        private int expirationTextId = -1;
        @IdRes
        private int imageId = -1;
        @IdRes
        private int iconId = -1;

        /**
         * Each setter stores the id without checking it and returns this builder, so calls can be
         * chained.
         */
        public Builder setTitleId(int id) {
            this.titleId = id;
            return this;
        }

        public Builder setDescriptionId(int id) {
            this.descriptionId = id;
            return this;
        }

        public Builder setHighlightId(int id) {
            this.highlightId = id;
            return this;
        }

        public Builder setCallToActionId(int id) {
            this.callToActionId = id;
            return this;
        }

        public Builder setExpirationTextId(int id) {
            this.expirationTextId = id;
            return this;
        }

        public Builder setImageId(int id) {
            this.imageId = id;
            return this;
        }

        public Builder setIconId(int id) {
            this.iconId = id;
            return this;
        }

        /**
         * Builds without validation; whether the ids match real views only shows when
         * NativeViewBinder looks them up.
         */
        public NativeAdViewMapper build() {
            return new NativeAdViewMapper(this);
        }
    }

}
