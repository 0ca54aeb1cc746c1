/*
 * The outcome of one matcher: a type label, an integer result code and a set of extra metadata
 * entries. The predicates read code 1 as match, 2 as mismatch and 0 as unknown. buildMetadata
 * flattens the result into a fresh set of metadata entries, and equals and hashCode cover all
 * three fields.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class MatcherResult
{
    private String matcherType;
    private int result;
    private Set<MetadataEntry> extras;

    /**
     * Starts with an empty extras set, so buildMetadata can always call addAll on it.
     */
    public MatcherResult( String matcherType, int result )
    {
        this.matcherType = matcherType;
        this.result = result;
        this.extras = new HashSet<MetadataEntry>();
    }

    public MatcherResult( String matcherType, int result, @NonNull Set<MetadataEntry> extras )
    {
        this.matcherType = matcherType;
        this.result = result;
        // The caller's set is kept by reference and is not copied.
        this.extras = extras;
    }

    public boolean isMatch()
    {
        return this.result == 1;
    }

    public boolean isMismatch()
    {
        return this.result == 2;
    }

    public boolean isUnknown()
    {
        // Only 0 is unknown here. A code such as 3 satisfies none of the three predicates, yet
        // toResultName still names it "unknown".
        return this.result == 0;
    }

    public String getMatcherType()
    {
        return matcherType;
    }

    public int getResult()
    {
        return result;
    }

    public Set<MetadataEntry> buildMetadata()
    {
        // Builds a new set on each call, so callers can change it without touching extras. For
        // example, type t with result 2 yields matcher_type=t and result=mismatch, plus every
        // extra entry.
        Set<MetadataEntry> metadata = new HashSet<MetadataEntry>();
        metadata.add( new MetadataEntry( "matcher_type", this.matcherType ) );
        metadata.add( new MetadataEntry( "result", toResultName( this.result ) ) );
        metadata.addAll( this.extras );
        return metadata;
    }

    //region >> OBJECT METHODS
    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        MatcherResult that = (MatcherResult) o;

        if ( result != that.result )
        {
            return false;
        }
        if ( matcherType != null ? !matcherType.equals( that.matcherType ) : that.matcherType != null )
        {
            return false;
        }
        return extras != null ? extras.equals( that.extras ) : that.extras == null;
    }

    @Override
    public int hashCode()
    {
        // The local is named result1 so it does not shadow the result field, which is mixed in on
        // the next line.
        int result1 = matcherType != null ? matcherType.hashCode() : 0;
        result1 = 31 * result1 + result;
        result1 = 31 * result1 + ( extras != null ? extras.hashCode() : 0 );
        return result1;
    }

    @Override
    public String toString()
    {
        return "MatcherResult{" +
                "type='" + matcherType + '\'' +
                ", result=" + toResultName( this.result ) +
                ", extras=" + extras +
                '}';
    }
    //endregion

    //region >> HELPERS
    // 1 is a match, 2 a mismatch, anything else unknown
    public static String toResultName( int type )
    {
        switch ( type )
        {
            case 1:
                return "match";
            case 2:
                return "mismatch";
            default:
                return "unknown";
        }
    }
    //endregion
}
