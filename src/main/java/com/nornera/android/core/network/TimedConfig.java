package com.nornera.android.core.network;

import android.content.Context;

import com.nornera.android.core.log.LogTags;

import java.util.concurrent.TimeUnit;

/**
 * Provides configurations regarding the upload interval and backoff interval.
 */
@SuppressWarnings("unused")
public abstract class TimedConfig extends PersistentJsonModel
{
    public static final String TAG = LogTags.getTag(TimedConfig.class);

    private static final long serialVersionUID = -7908965762669227298L;

    /** If model should be persisted */
    private static final boolean persistent = true;

    /** 24 hours periodicity */
    public static final long ONE_DAY_MS = TimeUnit.DAYS.toMillis(1);

    /** 2 hours periodicity */
    public static final long TWO_HOURS_MS = TimeUnit.HOURS.toMillis(2);

    /** Holds the time of the last upload */
    @JsonModel.JsonField(name = "lst_up_ts")
    public long lastUploadTime;

    /** Upload interval */
    @JsonModel.JsonField(name = "su_time")
    public long successUploadInterval = ONE_DAY_MS;

    /** Backoff interval */
    @JsonModel.JsonField(name = "bo_time")
    public long backoffInterval = TWO_HOURS_MS;

    /** The version this configuration was created with */
    protected final int initialVersion;

    /** The version of this configuration */
    protected int version;

    /**
     * Default constructor.
     *
     * @param context The application's context.
     * @param id The id of this configuration.
     */
    public TimedConfig(Context context, int id)
    {
        // Defaults are set first and then overwritten by any restored values.
        super(id, persistent);
        initialVersion = id;
        // Subclass field initializers run after this constructor returns, so they override
        // anything resetDefaults or restore set on those fields.
        resetDefaults();
        restore(context);
    }

    /**
     * Helper method to reset defaults. Should be implemented by the hierarchy classes
     */
    public abstract void resetDefaults();

    /**
     * Clears this object. In addition to {@link PersistentJsonModel#clear(Context)}, in case of success it will also reset default values.
     */
    @Override
    public boolean clear(Context context)
    {
        boolean cleared = super.clear(context);
        // lastUploadTime and defaults are reset only when the persisted copy was actually cleared.
        if (cleared) {
            this.lastUploadTime = 0;
            resetDefaults();
        }

        return cleared;
    }
}
