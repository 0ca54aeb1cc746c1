/*
 * Holds a snapshot of privacy settings: a consent status string and four opt-out or
 * consent-required flags. It is built through the nested builder and compared by value, which
 * PrivacyEventTracker relies on to decide whether settings changed since the stored snapshot.
 */
package com.nornera.android.location.private_;

import android.support.annotation.Nullable;

public class PrivacyEvent
{

    /**
     * Copies the builder's five values; unset ones stay null.
     */
    public PrivacyEvent(PrivacyEventBuilder builder)
    {
        privacyConsentStatus = builder.privacyConsentStatus;
        localOptOut = builder.localOptOut;
        remoteOptOut = builder.remoteOptOut;
        sdkOptOut = builder.sdkOptOut;
        privacyConsentRequired = builder.privacyConsentRequired;
    }
    /**
     * The privacy consent status of the application.
     */
    private String privacyConsentStatus;
    /**
     * Whether or not the user has opted out locally.
     */
    private Boolean localOptOut;
    /**
     * Whether or not the user has opted out remotely.
     */
    private Boolean remoteOptOut;
    /**
     * Whether or not the SDK has been opted out.
     */
    private Boolean sdkOptOut;
    /**
     * Whether or not a privacy consent is required.
     */
    private Boolean privacyConsentRequired;

    @Nullable
    public String getPrivacyConsentStatus() {
        return privacyConsentStatus;
    }

    /**
     * Returns a primitive by unboxing the stored Boolean, so the builder must have set this value;
     * a null field throws NullPointerException. The same holds for the other three boolean
     * getters.
     */
    public boolean getLocalOptOut() {
        return localOptOut;
    }

    public boolean getRemoteOptOut() {
        return remoteOptOut;
    }

    public boolean getSdkOptOut() {
        return sdkOptOut;
    }

    public boolean getPrivacyConsentRequired() {
        return privacyConsentRequired;
    }


    /**
     * Requires a getClass match and null-safe equality of all five fields; two events built from
     * the same settings are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PrivacyEvent that = (PrivacyEvent) o;
        if (privacyConsentStatus != null ? !privacyConsentStatus.equals(that.privacyConsentStatus) : that.privacyConsentStatus != null)
            return false;
        if (localOptOut != null ? !localOptOut.equals(that.localOptOut) : that.localOptOut != null)
            return false;
        if (remoteOptOut != null ? !remoteOptOut.equals(that.remoteOptOut) : that.remoteOptOut != null)
            return false;
        if (sdkOptOut != null ? !sdkOptOut.equals(that.sdkOptOut) : that.sdkOptOut != null)
            return false;
        return (privacyConsentRequired != null ? privacyConsentRequired.equals(that.privacyConsentRequired) : that.privacyConsentRequired == null);
    }

    /**
     * Multiply-by-31 chain over the same five fields, null adding 0, consistent with equals.
     */
    @Override
    public int hashCode()
    {
        int result = privacyConsentStatus != null ? privacyConsentStatus.hashCode() : 0;
        result = 31 * result + (localOptOut != null ? localOptOut.hashCode() : 0);
        result = 31 * result + (remoteOptOut != null ? remoteOptOut.hashCode() : 0);
        result = 31 * result + (sdkOptOut != null ? sdkOptOut.hashCode() : 0);
        result = 31 * result + (privacyConsentRequired != null ? privacyConsentRequired.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The status is quoted; unset flags print as null.
        return "PrivacyEvent{" +
                "privacyConsentStatus='" + privacyConsentStatus + '\'' +
                ", localOptOut=" + localOptOut +
                ", remoteOptOut=" + remoteOptOut +
                ", sdkOptOut=" + sdkOptOut +
                ", privacyConsentRequired=" + privacyConsentRequired +
                '}';
    }

    /**
     * Each setter stores its argument and returns the builder for chaining. Primitive-taking
     * setters autobox, so those fields become non-null once set, while setSdkOptOut takes a
     * Boolean and can store null.
     */
    public static class PrivacyEventBuilder
    {
        private String privacyConsentStatus;

        private Boolean localOptOut;

        private Boolean remoteOptOut;

        private Boolean sdkOptOut;

        private Boolean privacyConsentRequired;

        public PrivacyEventBuilder setPrivacyConsentStatus(String privacyConsentStatus)
        {
            this.privacyConsentStatus = privacyConsentStatus;
            return this;
        }

        public PrivacyEventBuilder setLocalOptOut(boolean localOptOut)
        {
            this.localOptOut = localOptOut;
            return this;
        }

        public PrivacyEventBuilder setRemoteOptOut(boolean remoteOptOut)
        {
            this.remoteOptOut = remoteOptOut;
            return this;
        }

        /**
         * Passing null here leaves sdkOptOut null, and getSdkOptOut then throws on unboxing.
         */
        public PrivacyEventBuilder setSdkOptOut(Boolean sdkOptOut)
        {
            this.sdkOptOut = sdkOptOut;
            return this;
        }

        public PrivacyEventBuilder setPrivacyConsentRequired(boolean privacyConsentRequired)
        {
            this.privacyConsentRequired = privacyConsentRequired;
            return this;
        }

        /**
         * Reads the builder fields at call time; later setter calls do not change an event already
         * built.
         */
        public PrivacyEvent build(){
            return new PrivacyEvent(this);
        }

    }

}
