/*
 * Compares two mobile-network scans by the share of signal power on the cell towers they have in
 * common, and turns that into a result code with similarity and confidence metadata. Each scan's
 * towers are mapped from key to signal strength, and each strength is converted to a linear
 * weight. Similarity is the combined weight of the shared towers divided by the weight of all
 * towers in both scans. The confidence computed during match is kept in a field, so getWeight
 * reports the value from the most recent match call, or 1 before any call.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MobileNetworkMatcher2 implements Matcher<MobileNetworkScan>
{

    /**
     * Similarity threshold given at construction; classifyLevel also measures its distance from
     * this value.
     */
    private float level;
    private int confidenceLevel;

    public MobileNetworkMatcher2(float level)
    {
        this.level = level;
        this.confidenceLevel = 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getWeight()
    {
        return confidenceLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MatcherResult match(@Nullable MobileNetworkScan one, @Nullable MobileNetworkScan other)
    {
        if(one == null || other == null)
        {
            // Missing scans or tower lists give code 0 with no metadata and leave confidenceLevel
            // unchanged.
            return new MatcherResult("mobile_network", 0);
        }

        Collection<CellTowerInfo> set1 = one.getMobileNetworkInfo(), set2 = other.getMobileNetworkInfo();
        if(set1 == null || set2 == null || set1.isEmpty() || set2.isEmpty())
        {
            return new MatcherResult("mobile_network", 0);
        }

        Set<MetadataEntry> features = new HashSet<>();

        float similarity = similarity(set1, set2);
        features.add(new MetadataEntry("mobile_network_similarity", Float.toString(similarity)));

        confidenceLevel = classifyLevel(set1, set2, similarity);
        features.add(new MetadataEntry("confidence", new ConfidenceLevel(confidenceLevel).getLabel()));

        // Code 1 when similarity is strictly above the threshold. Otherwise the result is code 0
        // when each scan has exactly one tower, and code 2 in every other case.
        if(similarity > level)
        {
            return new MatcherResult("mobile_network", 1, features);
        }
        else if(set1.size() == 1 && set2.size() == 1)
        {
            return new MatcherResult("mobile_network", 0, features);
        }
        return new MatcherResult("mobile_network", 2, features);
    }

    private Map<MobileNetworkKey, Integer> buildSignalMap(Collection<CellTowerInfo> set)
    {
        Map<MobileNetworkKey, Integer> map = new HashMap<>();
        for(CellTowerInfo info : set)
        {
            // A tower key that appears twice keeps the last strength seen.
            map.put(MobileNetworkKey.fromMobileNetworkInfo(info), info.getSignalStrength());
        }
        return map;
    }

    private float toLinear(int dbm)
    {
        // Maps dBm to 2^(dBm/10): -60 gives 2^-6 = 0.015625, and -70 gives 0.0078125.
        return (float) Math.pow(2, dbm / 10f);
    }

    private float sumSharedWeight(Map<MobileNetworkKey, Integer> signals1, Map<MobileNetworkKey, Integer> signals2)
    {
        float sum = 0f;

        for(MobileNetworkKey key : signals1.keySet())
        {
            if(signals2.containsKey(key))
            {
                sum += toLinear(signals1.get(key)) + toLinear(signals2.get(key));
            }
        }

        return sum;
    }

    private float sumTotalWeight(Map<MobileNetworkKey, Integer> signals1, Map<MobileNetworkKey, Integer> signals2)
    {
        Collection<Integer> values = new ArrayList<>(signals1.values());
        values.addAll(signals2.values());

        float total = 0f;
        for(int value : values)
        {
            total += toLinear(value);
        }

        return total;
    }

    /**
     * Example: towers {X:-60, Y:-70} and {X:-60} give a shared weight of 0.015625+0.015625 =
     * 0.03125 over a total of 0.0390625, so similarity is 0.8. Identical scans give 1.
     */
    private float similarity(Collection<CellTowerInfo> set1, Collection<CellTowerInfo> set2)
    {
        Map<MobileNetworkKey, Integer> signals1 = buildSignalMap(set1);
        Map<MobileNetworkKey, Integer> signals2 = buildSignalMap(set2);

        float weightedSum = sumSharedWeight(signals1, signals2);
        float total = sumTotalWeight(signals1, signals2);

        if(total != 0)
        {
            return weightedSum / total;
        }
        else
        {
            return 0f;
        }
    }

    private int classifyLevel(@NonNull Collection<CellTowerInfo> set1, @NonNull Collection<CellTowerInfo> set2, float similarity)
    {
        float diff = Math.abs(similarity - level);
        final float PERCENT_15 = 0.145f;
        final float PERCENT_30 = 0.2175f;

        // With level 0.5, a similarity of 0.6 is 0.1 away and gives 1, 0.7 gives 2 and 0.9 gives
        // 3. Two single-tower scans always give 1.
        if(set1.size() == 1 && set2.size() == 1)
        {
            return 1;
        }
        else if(diff <= PERCENT_15)
        {
            return 1;
        }
        else if(diff <= PERCENT_30)
        {
            return 2;
        }
        else
        {
            return 3;
        }
    }
}
