/*
 * Holds a place's id, name, label set, reliability and user context set, built through the nested
 * PlaceBuilder and read-only afterward. Only the two sets have getters; id, name and reliability
 * are used just by equals, hashCode and toString. HomeWorkRule reads the user context set to look
 * for home or work labels.
 */
package com.nornera.android.location.private_;

import java.util.Set;

public class Place
{
    private String id;
    private String name;
    private Set<String> labelSet;
    private int reliability;
    private Set<String> userContextSet;

    /**
     * Copies references, so the sets stay shared with whatever the caller handed to the builder.
     */
    private Place(PlaceBuilder builder)
    {
        id = builder.id;
        name = builder.name;
        labelSet = builder.labelSet;
        reliability = builder.reliability;
        userContextSet = builder.userContextSet;
    }

    public Set<String> getLabelSet()
    {
        return labelSet;
    }

    public Set<String> getUserContextSet()
    {
        return userContextSet;
    }

    /**
     * Each setter returns this for chaining. build can be called repeatedly and creates a new
     * Place from the builder's current values each time.
     */
    public static class PlaceBuilder
    {
        private String id;
        private String name;
        private Set<String> labelSet;
        private Set<String> userContextSet;

        /**
         * Defaults to 0 when setReliability is not called; the other builder fields default to
         * null.
         */
        private int reliability = 0;

        public PlaceBuilder setId(String id)
        {
            this.id = id;
            return this;
        }

        public PlaceBuilder setName(String name)
        {
            this.name = name;
            return this;
        }

        public PlaceBuilder setLabelSet(Set<String> labelSet)
        {
            this.labelSet = labelSet;
            return this;
        }

        public PlaceBuilder setUserContextSet(Set<String> userContextSet)
        {
            this.userContextSet = userContextSet;
            return this;
        }

        public PlaceBuilder setReliability(int reliability)
        {
            this.reliability = reliability;
            return this;
        }

        public Place build()
        {
            return new Place(this);
        }
    }

    /**
     * All five fields take part, including both sets, so two places that differ only in
     * reliability are unequal.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        Place place = (Place) o;

        if(reliability != place.reliability) return false;
        if(id != null ? !id.equals(place.id) : place.id != null) return false;
        if(name != null ? !name.equals(place.name) : place.name != null) return false;
        if(labelSet != null ? !labelSet.equals(place.labelSet) : place.labelSet != null)
            return false;
        return userContextSet != null ? userContextSet.equals(place.userContextSet) : place.userContextSet == null;

    }

    @Override
    public int hashCode()
    {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (labelSet != null ? labelSet.hashCode() : 0);
        result = 31 * result + (userContextSet != null ? userContextSet.hashCode() : 0);
        result = 31 * result + reliability;
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("Place{");
        sb.append("id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", labelSet=").append(labelSet);
        sb.append(", userContextSet=").append(userContextSet);
        sb.append(", reliability=").append(reliability);
        sb.append('}');
        return sb.toString();
    }
}
