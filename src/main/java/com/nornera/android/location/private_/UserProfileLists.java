/*
 * Adds a tag set and an interest list to the ProfileBase fields. The plain getters and setters
 * store and return the given collections by reference.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.profile.ProfileBase;

import java.util.List;
import java.util.Set;

public class UserProfileLists extends ProfileBase
{

    protected Set<String> tags;

    protected List<String> interests;

    public List<String> getInterests()
    {
        return interests;
    }

    public void setInterests(List<String> interests)
    {
        this.interests = interests;
    }

    public Set<String> getTags()
    {
        return tags;
    }

    public void setTags(Set<String> tags)
    {
        this.tags = tags;
    }

}
