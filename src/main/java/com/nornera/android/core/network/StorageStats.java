/*
 * Records one storage trim as an immutable set of values: status code, database name and version,
 * and file size and entry count before and after. Instances come from the Builder, whose build
 * checks that the name is present and the figures are non-negative. They can also come from the
 * no-argument constructor, which marks each figure -1 as unknown.
 */
package com.nornera.android.core.network;

import com.nornera.android.core.util.Validator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StorageStats
{
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_SKIPPED = 3;
    public static final int STATUS_FINISHED = 4;
    public static final int STATUS_ERROR = 5;

    private String databaseName;
    private int storageVersion;
    private long sizeBefore;
    private long sizeAfter;
    private long entriesBefore;
    private long entriesAfter;
    private int status;

    /**
     * Leaves databaseName null and status 0, with -1 in every numeric field to mean not measured.
     */
    public StorageStats()
    {
        this.storageVersion = -1;
        this.sizeBefore = -1;
        this.sizeAfter = -1;
        this.entriesBefore = -1;
        this.entriesAfter = -1;
    }

    /**
     * Copies the builder's values without checking them; build does the checks before calling
     * this.
     */
    public StorageStats(Builder builder)
    {
        this.status = builder.status;
        this.databaseName = builder.databaseName;
        this.storageVersion = builder.storageVersion;
        this.sizeBefore = builder.sizeBefore;
        this.sizeAfter = builder.sizeAfter;
        this.entriesBefore = builder.entriesBefore;
        this.entriesAfter = builder.entriesAfter;
    }

    public int getStatus()
    {
        return status;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public int getStorageVersion()
    {
        return storageVersion;
    }

    public long getSizeBefore()
    {
        return sizeBefore;
    }

    public long getSizeAfter()
    {
        return sizeAfter;
    }

    public long getEntriesBefore()
    {
        return entriesBefore;
    }

    public long getEntriesAfter()
    {
        return entriesAfter;
    }

    /**
     * Compares name, version, sizes and entry counts but not status, so a started run and an
     * errored run with the same figures are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        StorageStats that = (StorageStats) o;

        if(databaseName != null ? !databaseName.equals(that.databaseName) :
                that.databaseName != null) return false;
        if(storageVersion != that.storageVersion) return false;
        if(sizeBefore != that.sizeBefore) return false;
        if(sizeAfter != that.sizeAfter) return false;
        if(entriesBefore != that.entriesBefore) return false;
        return entriesAfter == that.entriesAfter;

    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal objects get equal hashes.
        int result = databaseName != null ? databaseName.hashCode() : 0;
        result = 31 * result + storageVersion;
        result = 31 * result + (int) (sizeBefore ^ (sizeBefore >>> 32));
        result = 31 * result + (int) (sizeAfter ^ (sizeAfter >>> 32));
        result = 31 * result + (int) (entriesBefore ^ (entriesBefore >>> 32));
        result = 31 * result + (int) (entriesAfter ^ (entriesAfter >>> 32));
        return result;
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface Source
    {
    }

    /**
     * Unset fields keep Java defaults, 0 and null, rather than the -1 of the no-argument
     * constructor, so an unmeasured figure reads as 0 and passes the non-negative checks.
     */
    public static class Builder
    {
        private int status;
        private String databaseName;
        private int storageVersion;
        private long sizeBefore;
        private long sizeAfter;
        private long entriesBefore;
        private long entriesAfter;

        public Builder setStatus(int status)
        {
            this.status = status;
            return this;
        }

        public Builder setDatabaseName(String databaseName)
        {
            this.databaseName = databaseName;
            return this;
        }

        public Builder setStorageVersion(int storageVersion)
        {
            this.storageVersion = storageVersion;
            return this;
        }

        public Builder setSizeBefore(long sizeBefore)
        {
            this.sizeBefore = sizeBefore;
            return this;
        }

        public Builder setSizeAfter(long sizeAfter)
        {
            this.sizeAfter = sizeAfter;
            return this;
        }

        public Builder setEntriesBefore(long entriesBefore)
        {
            this.entriesBefore = entriesBefore;
            return this;
        }

        public Builder setEntriesAfter(long entriesAfter)
        {
            this.entriesAfter = entriesAfter;
            return this;
        }

        public StorageStats build()
        {
            // The name must be set and every version, size and count must be 0 or more; status is
            // not checked.
            Validator.notNull(databaseName, "Context");
            Validator.isNotNegative(storageVersion, "Storage version");
            Validator.isNotNegative(sizeBefore, "Size before");
            Validator.isNotNegative(sizeAfter, "Size after");
            Validator.isNotNegative(entriesBefore, "Entries before");
            Validator.isNotNegative(entriesAfter, "Entries after");
            return new StorageStats(this);
        }
    }
}
