/*
 * Keeps an app id persisted through PersistentJsonModel, under the name that getUniqueName
 * returns. The constructor that takes an id writes it at once with save. The constructor without
 * one reads the stored state back with restore. AppStateFactory builds anonymous subclasses whose
 * unique name is the given name.
 */
package com.nornera.android.core.network;

import android.content.Context;

/**
 * Extend this class to create your own state.
 */
public abstract class AppState extends PersistentJsonModel {

    private static final long SERIAL_VERSION_ID = 7471505250361787152L;
    /**
     * Passed to the superclass as this state's version; onUpgrade and onDowngrade here leave the
     * content untouched.
     */
    private static final int VERSION = 0;

    @JsonField(name = "app_id")
    private String appId;

    public AppState(Context context, String appId) {
        super(VERSION);
        this.appId = appId;
        save(context);
    }

    public AppState(Context context) {
        super(VERSION);
        restore(context);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * A null id is ignored: neither the field nor storage changes.
     */
    public void updateAppId(Context context, String newAppId) {
        if (newAppId != null) {
            this.appId = newAppId;
            save(context);
        }
    }

    @Override
    public boolean clear(Context context) {
        return super.clear(context);
    }

    @Override
    public synchronized boolean restore(Context context) {
        return super.restore(context);
    }

    @Override
    protected void onUpgrade(int oldVersion, String content) {
        //Do nothing
    }

    @Override
    protected void onDowngrade(int curVersion, String content) {
        //Do nothing
    }

    public static final class AppStateFactory {

        public static AppState create(Context context, String name) {
            return new AppState(context) {
                @Override
                public String getUniqueName() {
                    return name;
                }
            };
        }

        public static AppState createNamed(Context context, String name, String appId) {
            return new AppState(context, appId) {
                @Override
                public String getUniqueName() {
                    return name;
                }
            };
        }
    }
}
