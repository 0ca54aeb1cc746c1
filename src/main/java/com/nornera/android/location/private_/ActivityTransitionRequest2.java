/*
 * Carries, as a LocationMessage, a request type, an optional listener for ActivityTransitionEvent2
 * results and a set of ActivityTransitionInfo filters. Instances come only from Builder, whose
 * values the private constructor reads. equals, hashCode and toString all use the three fields, so
 * two requests with the same type, equal listeners and equal sets compare equal.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.location.LocationListener2;
import com.nornera.android.location.LocationMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>Represents a request to the location library to set an activity transitions listener.</p>
 */
public class ActivityTransitionRequest2
        implements LocationMessage
{

    private int requestType;
    private LocationListener2<ActivityTransitionEvent2> listener;
    /**
     * Never null after construction, which lets equals and hashCode call methods on it without a
     * null check.
     */
    @NonNull
    private Set<ActivityTransitionInfo> transitions;

    private ActivityTransitionRequest2(Builder builder)
    {
        this.requestType = builder.requestType;
        this.listener = builder.listener;
        // A null set from the builder becomes a new empty HashSet; a non-null set is kept as the
        // same object, so later changes made to it through the caller's reference show in this
        // request.
        this.transitions = builder.transitions != null ? builder.transitions : new HashSet<>();
    }

    public int getRequestType()
    {
        return requestType;
    }

    /**
     * Null when setListener was never called or was given null.
     */
    @Nullable
    public LocationListener2<ActivityTransitionEvent2> getListener()
    {
        return listener;
    }

    @NonNull
    public Set<ActivityTransitionInfo> getTransitions()
    {
        return transitions;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityTransitionRequest2 that = (ActivityTransitionRequest2) o;

        if (requestType != that.requestType) return false;
        // Two null listeners match; a null and a non-null listener do not.
        if (listener != null ? !listener.equals(that.listener) : that.listener != null)
            return false;
        return transitions.equals(that.transitions);

    }

    @Override
    public int hashCode()
    {
        int result = requestType;
        // A null listener adds 0, which keeps hashCode consistent with the null handling in
        // equals.
        result = 31 * result + (listener != null ? listener.hashCode() : 0);
        result = 31 * result + transitions.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("ActivityTransitionRequest{");
        sb.append("requestType=").append(requestType);
        // The listener and the set appear through their own toString output.
        sb.append(", listener=").append(listener);
        sb.append(", transitions=").append(transitions);
        sb.append('}');
        return sb.toString();
    }

    /**
     * <p>Builder class responsible to build the request.</p>
     */
    public static class Builder
    {
        private int requestType;
        private LocationListener2<ActivityTransitionEvent2> listener;
        private Set<ActivityTransitionInfo> transitions;

        /**
         * @param requestType The type of the request.
         */
        public Builder(int requestType)
        {
            this.requestType = requestType;
        }

        /**
         * @param listener The component that will handle the results of the request.
         * @return The builder
         */
        public Builder setListener(LocationListener2<ActivityTransitionEvent2> listener)
        {
            this.listener = listener;
            return this;
        }

        /**
         * @param transitions Filters for activity transitions.
         * @return The builder
         */
        public Builder setTransitions(Set<ActivityTransitionInfo> transitions)
        {
            // Null is accepted here; the request's constructor replaces it with an empty set.
            this.transitions = transitions;
            return this;
        }

        /**
         * @return The ActivityTransitionRequest built.
         */
        public ActivityTransitionRequest2 build()
        {
            // Each call makes a new request from the builder's current values, so one builder can
            // produce several requests.
            return new ActivityTransitionRequest2(this);
        }

    }
}
