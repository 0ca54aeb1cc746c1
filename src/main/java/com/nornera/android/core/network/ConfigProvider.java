/*
 * Combines in-memory flags for local opt-out, remote opt-out, consent-required and limited mode
 * with the SDK opt-out persisted through ConfigFactory. From these it decides whether collection
 * is enabled and which ConsentStatus string to report. The opt-out setters compute the enabled
 * state before and after the change and notify ConsentListeners only when it flips. The
 * consent-required and limited-mode setters change the result without notifying.
 */
package com.nornera.android.core.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigProvider
{
    /**
     * Source retention only: these are plain string constants, returned by getStatus.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConsentStatus
    {
        String NOT_REQUIRED = "not_required";
        String GIVEN = "given";
        String NOT_GIVEN = "not_given";
        String NOT_GIVEN_REMOTE = "not_given_remote";
        String NOT_GIVEN_SDK = "not_given_sdk";
    }

    private ConfigFactory provider;
    private AtomicBoolean localOptOut;
    private AtomicBoolean remoteOptOut;
    private AtomicBoolean consentRequired;
    /**
     * Read by computeEnabled and getStatus, where it counts like consentRequired.
     */
    private AtomicBoolean limitedMode;

    /**
     * A set, so adding the same listener twice keeps one copy; iteration uses a snapshot.
     */
    private CopyOnWriteArraySet<ConsentListener> listeners = new CopyOnWriteArraySet<>();

    public ConfigProvider(ConfigFactory storagePrivacyProvider)
    {
        this.provider = storagePrivacyProvider;

        this.localOptOut = new AtomicBoolean(false);
        this.remoteOptOut = new AtomicBoolean(false);
        this.consentRequired = new AtomicBoolean(false);
        this.limitedMode = new AtomicBoolean(false);
    }

    public boolean isEnabled()
    {
        // The SDK flag is read from preferences on every call; the other flags come from the
        // atomics.
        return computeEnabled(localOptOut.get(), remoteOptOut.get(), provider.isSdkOptedOut(), consentRequired.get());
    }

    public boolean isConsentRequired()
    {
        return consentRequired.get();
    }

    public boolean isLocalOptOut()
    {
        return localOptOut.get();
    }

    public boolean isRemoteOptOut()
    {
        return remoteOptOut.get();
    }

    public boolean isSdkOptedOut()
    {
        return provider.isSdkOptedOut();
    }

    public void setLocalOptOut(boolean localOptOut)
    {
        setLocalOptOut(localOptOut, true);
    }

    public void setRemoteOptOut(boolean remoteOptOut)
    {
        setRemoteOptOut(remoteOptOut, true);
    }

    public void setSdkOptOut(boolean sdkOptOut)
    {
        // The new state is computed from the argument before it is persisted. For example, if
        // collection is enabled and sdkOptOut is true, newEnabled is false, so listeners receive
        // false.
        boolean currentEnabled = isEnabled();
        boolean newEnabled = computeEnabled(localOptOut.get(), remoteOptOut.get(), sdkOptOut, consentRequired.get());

        provider.setSdkOptedOut(sdkOptOut);

        if (currentEnabled != newEnabled)
        {
            notifyListeners(newEnabled);
        }
    }

    public void setConsentRequired(boolean consentRequired)
    {
        // Does not notify: with localOptOut already true, turning this on makes isEnabled false
        // without any listener call.
        this.consentRequired.set(consentRequired);
    }

    /**
     * Limited mode requires consent as the app's requirement does, but keeps its own flag, so
     * leaving it leaves the app's requirement as it was. Listeners are not notified here either.
     */
    public void setLimitedMode(boolean limitedMode)
    {
        this.limitedMode.set(limitedMode);
    }

    public void setLocalOptOut(boolean localOptOut, boolean shouldBeNotified)
    {
        boolean currentEnabled = isEnabled();
        boolean newEnabled = computeEnabled(localOptOut, remoteOptOut.get(), provider.isSdkOptedOut(), consentRequired.get());

        this.localOptOut.set(localOptOut);

        // shouldBeNotified only suppresses the notification; the flag is stored either way.
        if (currentEnabled != newEnabled && shouldBeNotified)
        {
            notifyListeners(newEnabled);
        }
    }

    public void setRemoteOptOut(boolean remoteOptOut, boolean shouldBeNotified)
    {
        boolean currentEnabled = isEnabled();
        boolean newEnabled = computeEnabled(localOptOut.get(), remoteOptOut, provider.isSdkOptedOut(), consentRequired.get());

        this.remoteOptOut.set(remoteOptOut);

        if (currentEnabled != newEnabled && shouldBeNotified)
        {
            notifyListeners(newEnabled);
        }
    }

    /**
     * Checks run in this order and the first match wins; for example, remoteOptOut together with opted
     * out reports the remoteOptOut status.
     */
    public String getStatus()
    {
        if (isRemoteOptOut())
        {
            return ConsentStatus.NOT_GIVEN_REMOTE;
        }

        if(isSdkOptedOut())
        {
            return ConsentStatus.NOT_GIVEN_SDK;
        }

        // Limited mode makes consent count as required here, so a local opt-out then reports
        // NOT_GIVEN instead of NOT_REQUIRED.
        if(!isConsentRequired() && !limitedMode.get())
        {
            return ConsentStatus.NOT_REQUIRED;
        }

        if(isLocalOptOut())
        {
            return ConsentStatus.NOT_GIVEN;
        }

        return ConsentStatus.GIVEN;
    }

    private void notifyListeners(boolean newValue)
    {
        // Listeners run synchronously on the thread that called the setter.
        for (ConsentListener listener : listeners)
        {
            listener.onConsentChanged(newValue);
        }
    }

    public void addListener(ConsentListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Example: localOptOut and consentRequired both true gives disabled, while either one alone leaves
     * it enabled when not remoteOptOut or opted out.
     */
    private boolean computeEnabled(boolean localOptOut, boolean remoteOptOut, boolean sdkOptedOut, boolean consentRequired)
    {
        // disabled when remoteOptOut, opted out, or when localOptOut is set with consentRequired or limited mode
        return !remoteOptOut && !sdkOptedOut && (!localOptOut || !(consentRequired || limitedMode.get()));
    }
}
