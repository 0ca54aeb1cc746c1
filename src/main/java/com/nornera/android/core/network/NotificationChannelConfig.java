/*
 * Holds the settings for a notification channel: an id, string resource ids for its name and
 * description, an importance level and an optional vibration flag. Values are collected on the
 * nested Builder and copied once by build, there are getters but no setters, and equals, hashCode
 * and toString cover all five fields.
 */
package com.nornera.android.core.network;

import android.support.annotation.StringRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationChannelConfig {

    private final String id;
    @StringRes
    private final int nameRes;
    @StringRes
    private final int descriptionRes;
    private int importance;
    /**
     * Boxed, so it stays null when the builder never set it; equals and hashCode treat null as
     * different from false.
     */
    private final Boolean vibrationEnabled;

    private NotificationChannelConfig(Builder builder) {
        this.id = builder.id;
        this.nameRes = builder.nameRes;
        this.descriptionRes = builder.descriptionRes;
        this.importance = builder.importance;
        this.vibrationEnabled = builder.vibrationEnabled;
    }

    public String getId() {
        return id;
    }

    @StringRes
    public int getNameRes() {
        return nameRes;
    }

    @StringRes
    public int getDescriptionRes() {
        return descriptionRes;
    }

    public Boolean getVibrationEnabled() {
        return vibrationEnabled;
    }

    public int getImportance() {
        return importance;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationChannelConfig that = (NotificationChannelConfig) o;

        if (nameRes != that.nameRes) return false;
        if (descriptionRes != that.descriptionRes) return false;
        if (importance != that.importance) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return vibrationEnabled != null ? vibrationEnabled.equals(that.vibrationEnabled) : that.vibrationEnabled == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination over the same fields as equals, with 0 for a
        // null id or flag, so equal configs get equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + nameRes;
        result = 31 * result + descriptionRes;
        result = 31 * result + importance;
        result = 31 * result + (vibrationEnabled != null ? vibrationEnabled.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NotificationChannelConfig{" +
                "id='" + id + '\'' +
                ", name=" + nameRes +
                ", description=" + descriptionRes +
                ", importance=" + importance +
                ", vibrationEnabled=" + vibrationEnabled +
                '}';
    }

    /**
     * With SOURCE retention the annotation is dropped at compile time, and its constants are plain
     * ints ordered from none at 0 to max at 5.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Importance {
        int IMPORTANCE_NONE = 0;
        int IMPORTANCE_MIN = 1;
        int IMPORTANCE_LOW = 2;
        int IMPORTANCE_DEFAULT = 3;
        int IMPORTANCE_HIGH = 4;
        int IMPORTANCE_MAX = 5;
    }


    /**
     * Fields start at Java defaults, so an unset importance is 0, the same as IMPORTANCE_NONE, and
     * unset resource ids are 0; build makes no checks.
     */
    public static class Builder {

        private String id;
        @StringRes
        private int nameRes;
        @StringRes
        private int descriptionRes;
        private int importance;
        private Boolean vibrationEnabled;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setNameRes(@StringRes int name) {
            this.nameRes = name;
            return this;
        }

        public Builder setDescriptionRes(@StringRes int description) {
            this.descriptionRes = description;
            return this;
        }

        public Builder setImportance(int importance) {
            this.importance = importance;
            return this;
        }

        public Builder setVibrationEnabled(Boolean vibrationEnabled) {
            this.vibrationEnabled = vibrationEnabled;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public NotificationChannelConfig build() {
            return new NotificationChannelConfig(this);
        }

    }
}
