/*
 * Compares two Wi-Fi scans and returns a result code plus confidence and similarity metadata.
 * Scans that share the same valid connected access point match at once with top confidence.
 * Otherwise, confidence comes from how many distinct networks the two scans hold together.
 * Similarity is either the Jaccard overlap of network keys or a signal-weighted overlap in which
 * the connected network's weight is multiplied by a configured boost. The confidence from the
 * latest match call is kept in a field and returned by getWeight, starting at 3, so getWeight
 * depends on call order. Thresholds and mode are read from VisitDetectionConfig once, at
 * construction.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.MiscUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WifiMatcher implements Matcher<WifiScan>
{

    private float threshold;
    private boolean useWeights;
    private int connectedBoost;
    private int lowCountThreshold;
    private int highCountThreshold;
    /**
     * Written by every match call that gets past the null and empty checks.
     */
    private int level;


    public WifiMatcher(@NonNull VisitDetectionConfig visitConfig)
    {
        this.threshold = visitConfig.getWifiSimilarityThreshold();
        this.useWeights = visitConfig.isWifiWeightEnabled();
        this.connectedBoost = visitConfig.getConnectedFactor();
        this.lowCountThreshold = visitConfig.getMediumConfidenceThreshold();
        this.highCountThreshold = visitConfig.getHighConfidenceThreshold();
        this.level = 3;
    }

    @Override
    public int getWeight()
    {
        return level;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public MatcherResult match(@Nullable WifiScan one, @Nullable WifiScan other)
    {
        // Null checks
        if(one == null || other == null)
        {
            // Missing scans, missing measure lists or empty lists all return code 0 without
            // metadata and leave level unchanged.
            return new MatcherResult("wifi_match", 0);
        }

        Set<MetadataEntry> features = new HashSet<>();

        Collection<AccessPointMeasure> set1 = one.getAccessPointMeasures();
        Collection<AccessPointMeasure> set2 = other.getAccessPointMeasures();

        // Data emptiness checks
        if(set1 == null || set2 == null)
        {
            return new MatcherResult("wifi_match", 0);
        }

        if(set1.isEmpty() || set2.isEmpty())
        {
            return new MatcherResult("wifi_match", 0);
        }

        // Connected matcher
        boolean connectedWifiMatch = isConnectedMatch(set1, set2);

        // Level 4 for a connected match; otherwise classifyLevel sets it from the size of the
        // union.
        level = connectedWifiMatch ? 4 : classifyLevel(set1, set2);
        features.add(new MetadataEntry("confidence", new ConfidenceLevel(level).getLabel()));

        if(connectedWifiMatch)
        {
            features.add(new MetadataEntry("wifi_connected", Boolean.toString(true)));
            return new MatcherResult("wifi_match", 1, features);
        }

        // useWeights selects the signal-weighted overlap; otherwise plain Jaccard over network
        // keys is used, which ignores signal strength.
        float similarity = (useWeights) ? weightedSimilarity(set1, set2) : jaccardSimilarity(set1, set2);
        features.add(new MetadataEntry("wifi_similarity", Float.toString(similarity)));

        // Strictly greater, so with threshold 0.05 a similarity of exactly 0.05 gives code 2.
        boolean match = similarity > threshold;
        return new MatcherResult("wifi_match", (match)
                ? 1
                : 2, features);
    }

    /**
     * Only threshold takes part, so two matchers built from configs that differ in weighting,
     * boost or count thresholds compare equal and hash alike.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        WifiMatcher that = (WifiMatcher) o;

        return Float.compare(that.threshold, threshold) == 0;

    }

    @Override
    public int hashCode()
    {
        return (threshold != +0.0f ? Float.floatToIntBits(threshold) : 0);
    }

    private boolean isConnectedMatch(@NonNull Collection<AccessPointMeasure> set1, @NonNull Collection<AccessPointMeasure> set2)
    {
        WifiKey connectedKey1 = toConnectedKey(set1);
        WifiKey connectedKey2 = toConnectedKey(set2);

        // Requires a valid key from the first scan that equals the key picked from the second
        // scan.
        return connectedKey1 != null
                && connectedKey1.isValid()
                && connectedKey1.equals(connectedKey2);
    }

    @Nullable
    private WifiKey toConnectedKey(@NonNull Collection<AccessPointMeasure> collection)
    {
        // The access point is whichever one CollectionSearch.findFirstActive returns. When it
        // finds none the result is null, which rules out both the connected match and the boost.
        AccessPointMeasure strongestAccessPoint = CollectionSearch.findFirstActive(collection);
        return (strongestAccessPoint != null)
                ? new WifiKey(strongestAccessPoint.getBssid(), strongestAccessPoint.getSsid())
                : null;
    }

    /*
        Jaccard similarity methods
     */

    private Set<WifiKey> toKeySet(Collection<AccessPointMeasure> collection)
    {
        Set<WifiKey> keySet = new HashSet<>();

        for(AccessPointMeasure measure : collection)
        {
            keySet.add(new WifiKey(measure.getBssid(), measure.getSsid()));
        }

        return keySet;
    }

    private float jaccardSimilarity(Collection<AccessPointMeasure> set1, Collection<AccessPointMeasure> set2)
    {
        return MiscUtils.jaccardSimilarity(toKeySet(set1), toKeySet(set2));
    }

    /*
        Weighted similarity methods
     */

    private Map<WifiKey, Integer> toKeyWeightMap(Collection<AccessPointMeasure> collection)
    {
        Map<WifiKey, Integer> keyWeightMap = new HashMap<>();

        for(AccessPointMeasure measure : collection)
        {
            // A key seen twice keeps the level of its last measure.
            keyWeightMap.put(new WifiKey(measure.getBssid(), measure.getSsid()), measure.getLevel());
        }

        return keyWeightMap;
    }

    private float weight(int dbm, boolean isConnected)
    {
        // Computes 2^(dBm/10): -50 dBm gives 2^-5 = 0.03125, and with connectedBoost 2 a connected
        // network weighs 0.0625.
        float linear = (float) Math.pow(2, dbm / 10f);
        float boosted = (isConnected) ? linear * connectedBoost : linear;
        return boosted;
    }

    private float sumSharedWeight(
            Map<WifiKey, Integer> signalMap1,
            Map<WifiKey, Integer> signalMap2,
            @Nullable WifiKey connectedKey1,
            @Nullable WifiKey connectedKey2)
    {
        float sum = 0f;

        for(WifiKey key : signalMap1.keySet())
        {
            if(signalMap2.containsKey(key))
            {
                boolean firstIsConnected = connectedKey1 != null
                        && connectedKey1.isValid()
                        && key.equals(connectedKey1);

                boolean secondIsConnected = connectedKey2 != null
                        && connectedKey2.isValid()
                        && key.equals(connectedKey2);

                // A shared network adds both scans' weights, so two identical scans have shared
                // weight equal to total weight and a similarity of 1.
                sum += weight(signalMap1.get(key), firstIsConnected) + weight(signalMap2.get(key), secondIsConnected);
            }
        }

        return sum;
    }

    private float sumTotalWeight(
            Map<WifiKey, Integer> signalMap1,
            Map<WifiKey, Integer> signalMap2,
            @Nullable WifiKey connectedKey1,
            @Nullable WifiKey connectedKey2)
    {
        float sum = 0f;

        for(WifiKey key : signalMap1.keySet())
        {
            boolean firstIsConnected = connectedKey1 != null
                    && connectedKey1.isValid()
                    && key.equals(connectedKey1);

            sum += weight(signalMap1.get(key), firstIsConnected);
        }

        for(WifiKey key : signalMap2.keySet())
        {
            boolean secondIsConnected = connectedKey2 != null
                    && connectedKey2.isValid()
                    && key.equals(connectedKey2);

            sum += weight(signalMap2.get(key), secondIsConnected);
        }

        return sum;
    }

    /**
     * Example without connected entries: {A:-50, B:-60} and {A:-50} give a shared weight of
     * 0.03125+0.03125 = 0.0625 and a total of 0.078125, so similarity is 0.8.
     */
    private float weightedSimilarity(Collection<AccessPointMeasure> set1, Collection<AccessPointMeasure> set2)
    {
        WifiKey connectedKey1 = toConnectedKey(set1);
        WifiKey connectedKey2 = toConnectedKey(set2);
        Map<WifiKey, Integer> signalMap1 = toKeyWeightMap(set1);
        Map<WifiKey, Integer> signalMap2 = toKeyWeightMap(set2);

        float sharedWeight = sumSharedWeight(signalMap1, signalMap2, connectedKey1, connectedKey2);
        float totalWeight = sumTotalWeight(signalMap1, signalMap2, connectedKey1, connectedKey2);

        if(totalWeight != 0)
        {
            return sharedWeight / totalWeight;
        }
        else
        {
            return 0f;
        }
    }

    /**
     * Thresholds are inclusive. With lowCountThreshold 5 and highCountThreshold 10, a union of 4
     * networks gives 2, 7 gives 3 and 12 gives 4.
     */
    private int classifyLevel(@NonNull Collection<AccessPointMeasure> set1, @NonNull Collection<AccessPointMeasure> set2)
    {
        Set<WifiKey> union = toKeySet(set1);
        union.addAll(toKeySet(set2));

        int size = union.size();

        if(size <= lowCountThreshold)
        {
            return 2;
        }
        else if(size <= highCountThreshold)
        {
            return 3;
        }
        else
        {
            return 4;
        }
    }
}
