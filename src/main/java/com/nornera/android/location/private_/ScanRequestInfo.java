/*
 * Bundles a location listener with the scan classifier used for it, a tri-state success flag and
 * whether a scan is being requested. The listener is fixed at construction, while classifier,
 * success and requestingScan can be changed later through setters.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.location.LocationListener2;

public class ScanRequestInfo
{
    private LocationListener2 listener;
    private ScanMatcher classifier;
    /**
     * Null until setSuccess is called, so callers can tell an unset outcome apart from true or
     * false.
     */
    private Boolean success;
    private boolean requestingScan;


    public ScanRequestInfo(@NonNull LocationListener2 listener, @NonNull ScanMatcher classifier)
    {
        this.listener = listener;
        this.classifier = classifier;
        this.success = null;
        this.requestingScan = false;
    }

    public void setSuccess(Boolean success)
    {
        this.success = success;
    }

    public void setRequestingScan(boolean requestingScan)
    {
        this.requestingScan = requestingScan;
    }

    public void setClassifier(ScanMatcher classifier)
    {
        this.classifier = classifier;
    }

    public LocationListener2 getListener()
    {
        return listener;
    }

    public ScanMatcher getClassifier()
    {
        return classifier;
    }

    public Boolean getSuccess()
    {
        return success;
    }

    public boolean isRequestingScan()
    {
        return requestingScan;
    }

    /**
     * Compares all four fields, including the ones setters can change.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        ScanRequestInfo that = (ScanRequestInfo) o;

        if(requestingScan != that.requestingScan) return false;
        if(listener != null ? !listener.equals(that.listener) : that.listener != null)
        {
            return false;
        }
        if(classifier != null ? !classifier.equals(that.classifier) : that.classifier != null)
        {
            return false;
        }
        return success != null ? success.equals(that.success) : that.success == null;

    }

    /**
     * The hash changes whenever a setter changes a field. An instance must therefore not be
     * modified while it sits in a hash-based set or serves as a map key, or it can no longer be
     * found there.
     */
    @Override
    public int hashCode()
    {
        int result = listener != null ? listener.hashCode() : 0;
        result = 31 * result + (classifier != null ? classifier.hashCode() : 0);
        result = 31 * result + (success != null ? success.hashCode() : 0);
        result = 31 * result + (requestingScan ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("ScanRequestInfo{");
        sb.append("listener=").append(listener);
        sb.append(", classifier=").append(classifier);
        sb.append(", success=").append(success);
        sb.append(", requestingScan=").append(requestingScan);
        sb.append('}');
        return sb.toString();
    }
}
