/*
 * Value pair of a numeric requirement type and whether it is satisfied; equals and hashCode use
 * both fields, so lists of requirements compare by content.
 */
package com.nornera.android.engagement.private_;

public class Requirement
{

    private int type;
    private boolean satisfied;

    public Requirement(int type, boolean satisfied)
    {
        this.type = type;
        this.satisfied = satisfied;
    }

    public int getType()
    {
        return type;
    }

    public boolean isSatisfied()
    {
        return satisfied;
    }

    @Override public boolean equals( Object o )
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Requirement that = (Requirement) o;

        return satisfied == that.satisfied && type == that.type;
    }

    @Override public int hashCode()
    {
        // Example: type 3, satisfied, gives 31 * (31 * 3) + 1 = 2884.
        int result = 31 * type;
        result = 31 * result + (satisfied ? 1 : 0);
        return result;
    }
}
