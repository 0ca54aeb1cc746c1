/*
 * Immutable value pairing an item name with an amount; toString prints both, e.g. item "coins",
 * amount 5 gives Reward{item=coins, amount=5}.
 */
package com.nornera.android.ads.rewarded;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * What the user earned by watching a rewarded ad.
 */
@ApiAccess
public class Reward
{
    private final String item;
    private final int amount;

    public Reward(String item, int amount)
    {
        this.item = item;
        this.amount = amount;
    }

    public String getItem()
    {
        return item;
    }

    public int getAmount()
    {
        return amount;
    }

    @Override
    public String toString()
    {
        return "Reward{item=" + item + ", amount=" + amount + '}';
    }
}
