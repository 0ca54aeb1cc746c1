package com.nornera.android.core.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigProvider
{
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
    private AtomicBoolean required;
    private AtomicBoolean denied;
    private AtomicBoolean remoteDenied;
    private AtomicBoolean limitedMode;

    /**
     * Set semantics: adding the same listener twice registers it once.
     */
    private CopyOnWriteArraySet<ConsentListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * The factory must be non-null, since isEnabled and the status methods read the opt-out flag
     * through it.
     */
    public ConfigProvider(ConfigFactory storagePrivacyProvider)
    {
        this.provider = storagePrivacyProvider;

        this.required = new AtomicBoolean(false);
        this.denied = new AtomicBoolean(false);
        this.remoteDenied = new AtomicBoolean(false);
        this.limitedMode = new AtomicBoolean(false);
    }

    public boolean isEnabled()
    {
        return computeEnabled(required.get(), denied.get(), provider.isSdkOptedOut(), remoteDenied.get());
    }

    public boolean isRemoteDenied()
    {
        return remoteDenied.get();
    }

    public boolean isRequired()
    {
        return required.get();
    }

    public boolean isDenied()
    {
        return denied.get();
    }

    public boolean isSdkOptedOut()
    {
        return provider.isSdkOptedOut();
    }

    public void setRequired(boolean required)
    {
        setRequired(required, true);
    }

    public void setDenied(boolean denied)
    {
        setDenied(denied, true);
    }

    public void setSdkOptOut(boolean sdkOptOut)
    {
        boolean currentEnabled = isEnabled();
        // The new state is computed before the write, so listeners are told only when the enabled
        // state actually flips.
        boolean newEnabled = computeEnabled(required.get(), denied.get(), sdkOptOut, remoteDenied.get());

        provider.setSdkOptedOut(sdkOptOut);

        if (currentEnabled != newEnabled)
        {
            notifyListeners(newEnabled);
        }
    }

    public void setRemoteDenied(boolean remoteDenied)
    {
        // Listeners are not notified here, even when this change flips isEnabled.
        this.remoteDenied.set(remoteDenied);
    }

    /**
     * Limited mode requires consent as the app's requirement does, but keeps its own flag, so
     * leaving it leaves the app's requirement as it was. Listeners are not notified here either.
     */
    public void setLimitedMode(boolean limitedMode)
    {
        this.limitedMode.set(limitedMode);
    }

    public void setRequired(boolean required, boolean shouldBeNotified)
    {
        boolean currentEnabled = isEnabled();
        boolean newEnabled = computeEnabled(required, denied.get(), provider.isSdkOptedOut(), remoteDenied.get());

        this.required.set(required);

        if (currentEnabled != newEnabled && shouldBeNotified)
        {
            notifyListeners(newEnabled);
        }
    }

    public void setDenied(boolean denied, boolean shouldBeNotified)
    {
        boolean currentEnabled = isEnabled();
        boolean newEnabled = computeEnabled(required.get(), denied, provider.isSdkOptedOut(), remoteDenied.get());

        this.denied.set(denied);

        if (currentEnabled != newEnabled && shouldBeNotified)
        {
            notifyListeners(newEnabled);
        }
    }

    /**
     * Checks run in this order and the first match wins; for example, denied together with opted
     * out reports the denied status.
     */
    public String getStatus()
    {
        if (isDenied())
        {
            return ConsentStatus.NOT_GIVEN_REMOTE;
        }

        if(isSdkOptedOut())
        {
            return ConsentStatus.NOT_GIVEN_SDK;
        }

        if(!isRemoteDenied() && !limitedMode.get())
        {
            return ConsentStatus.NOT_REQUIRED;
        }

        if(isRequired())
        {
            return ConsentStatus.NOT_GIVEN;
        }

        return ConsentStatus.GIVEN;
    }

    private void notifyListeners(boolean newValue)
    {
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
     * Example: required and remoteDenied both true gives disabled, while either one alone leaves
     * it enabled when not denied or opted out.
     */
    private boolean computeEnabled(boolean required, boolean denied, boolean sdkOptedOut, boolean remoteDenied)
    {
        // disabled when denied, opted out, or when required is set with remoteDenied or limited mode
        return !denied && !sdkOptedOut && (!required || !(remoteDenied || limitedMode.get()));
    }
}
