/*
 * Holds the reward terms a rewarded ad response carries: the item, its amount and the URL to call
 * when the reward is granted. The constructor fills all three through parseFromJSON from required
 * JSON fields.
 */
package com.nornera.android.ads.rewarded;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONObject;

public class RewardInfo extends JsonModel
{
    @JsonField(name = "item", required = true)
    private String item;

    @JsonField(name = "amount", required = true)
    private int amount;

    @JsonField(name = "reward_url", required = true)
    private String rewardUrl;

    public RewardInfo(JSONObject jsonObject) throws SerializationException
    {
        parseFromJSON(jsonObject);
    }

    public String getItem()
    {
        return item;
    }

    public int getAmount()
    {
        return amount;
    }

    public String getRewardUrl()
    {
        return rewardUrl;
    }
}
