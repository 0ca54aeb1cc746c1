package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/** Resolves how event should be handled based on past history and current match result */
public class MatchResolver
{
    private static final String TAG = LogTags.getTag(MatchResolver.class);

    private Set<ScanMatcher> rules;
    private VisitsStorage2 store;
    /**
     * recentEvents is the match history, oldest first and capped by getMaxHistorySize. lastEvent
     * is a held snapshot not yet in the history, or null. Both are written to the store together
     * after every reset and process.
     */
    @VisibleForTesting Deque<Fingerprint> recentEvents;
    @VisibleForTesting Fingerprint lastEvent;

    private VisitDetectionConfig config;

    /**
     * Set only by restore. process restores lazily on its first call, and reset does not.
     */
    private boolean initialized;

    public static class Builder
    {
        private Context context;
        private VisitsStorage2 store;
        private Set<ScanMatcher> rules;
        private VisitDetectionConfig config;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setStore(VisitsStorage2 store)
        {
            this.store = store;
            return this;
        }

        public Builder setRules(Set<ScanMatcher> rules)
        {
            this.rules = rules;
            return this;
        }

        public Builder setConfig(VisitDetectionConfig config)
        {
            this.config = config;
            return this;
        }

        public MatchResolver build()
        {
            return new MatchResolver(this);
        }
    }

    private MatchResolver(Builder builder)
    {
        CoreContext.setContext(builder.context);
        this.store = builder.store;
        this.rules = builder.rules;
        this.config = builder.config;

        this.recentEvents = new ArrayDeque<>();

        this.lastEvent = null;

        this.initialized = false;
    }

    public void restore()
    {
        recentEvents = new ArrayDeque<>(store.getEnvironmentFingerprints());
        lastEvent = store.getNoisyFingerprint();

        initialized = true;
    }

    /**
     * Returns the held event's timestamp, or null when none is held. State 2 seeds the history
     * with a copy of resetHistory, and any other state empties it. The held event is always
     * dropped and the result persisted.
     */
    public Long reset(int state, @NonNull Collection<Fingerprint> resetHistory)
    {
        // Keep reference to exit detection timestamp, before it's removed
        Long exitDetectionTimestamp = lastEvent != null ? lastEvent.getCurrentTimestamp() : null;

        if (state == 2)
        {
            // Start new match tracking with the given history
            recentEvents = new ArrayDeque<>(resetHistory);
        }
        else
        {
            // Start fresh match tracking
            recentEvents.clear();
        }

        // Clear last event
        lastEvent = null;

        persistState();
        return exitDetectionTimestamp;
    }

    @NonNull
    public StateUpdateResult process(@NonNull Fingerprint event, int state)
    {
        if (!initialized)
        {
            restore();
        }

        StateUpdateResult.StateUpdateResultBuilder resultBuilder;

        Set<MetadataEntry> results = new HashSet<>();

        // Taken before the branches below, since they can replace or clear lastEvent.
        Long exitDetectionTimestamp = (lastEvent != null) ? lastEvent.getCurrentTimestamp() : null;

        // With an empty history the event is compared only with the held event. A match goes to
        // handleRepeat, a mismatch holds it with result 1, and an undecided result holds it with
        // 3. With nothing held, it is held with result 1.
        if (recentEvents.isEmpty())
        {
            // History is empty, check if has last event to match against
            if (lastEvent != null)
            {
                // Check if fingerprint is considered similar to last event received
                MatcherResult noiseMatchResult = ScanMatcher.findBestMatch(rules,
                        Collections.singleton(lastEvent),
                        event);

                addNoiseParams(results, (noiseMatchResult));
                results.addAll(noiseMatchResult.buildMetadata());

                if (noiseMatchResult.isMatch())
                {
                    resultBuilder = handleRepeat(event, state);
                }
                else if (noiseMatchResult.isMismatch())
                {
                    resultBuilder = holdEvent(event, 1);
                }
                else
                {
                    // Cannot determine match. Defer decision until later.
                    resultBuilder = holdEvent(event, 3);
                }
            }
            else
            {
                // Last and recent are empty, hold event
                resultBuilder = holdEvent(event, 1);
            }
        }
        else
        {
            // Check if fingerprint matches any of the past location fingerprints
            MatcherResult environmentMatchResult = ScanMatcher.findBestMatch(rules, recentEvents, event);
            addEnvironmentParams(results, environmentMatchResult);

            if (environmentMatchResult.isMatch())
            {
                // History matches fingerprint
                resultBuilder = handleNoiseMatch(event, state);
                results.addAll(environmentMatchResult.buildMetadata());
            }
            else
            {
                if (lastEvent != null)
                {
                    // History doesn't match, check against last event
                    MatcherResult noiseMatchResult = ScanMatcher.findBestMatch(rules,
                            Collections.singleton(lastEvent),
                            event);

                    addNoiseParams(results, noiseMatchResult);
                    results.addAll(noiseMatchResult.buildMetadata());

                    if (noiseMatchResult.isMatch())
                    {
                        // The held event matches while the history does not, so
                        // handleEnvironmentMatch works from the held event.
                        resultBuilder = handleEnvironmentMatch(event, state);
                    }
                    else if (noiseMatchResult.isMismatch())
                    {
                        // Match with both last event and history fails
                        resultBuilder = handleNewSession(event, state);
                    }
                    else
                    {
                        // Neither a clear match nor a clear mismatch. Hold event until it can be resolved.
                        resultBuilder = holdEvent(event, 3);
                    }
                }
                else
                {
                    // History doesn't match and there is no last event to compare against
                    results.addAll(environmentMatchResult.buildMetadata());
                    // The event is held either way. Result 1 is reported only when the current
                    // state is already 1, otherwise 3.
                    if(environmentMatchResult.isMismatch())
                    {
                        resultBuilder = holdEvent(event, ((state == 1) ? 1 : 3));
                    }
                    else
                    {
                        // Cannot determine match. Defer decision until later.
                        resultBuilder = holdEvent(event, 3);
                    }
                }
            }
        }

        // Persisted after every call so a later restore sees the same history and held event.
        persistState();

        return resultBuilder
                .setMetadata(results)
                .setExitDetectionTimestamp(exitDetectionTimestamp)
                .build();
    }

    /**
     * Appends the event to the history and drops any held event without adding it. State 2 stays
     * 2. Otherwise, if the oldest history entry and the event fall outside
     * config.getRelevantTime(), the result is 2 with a visit allowed, and an exit allowed unless
     * the state was 1.
     */
    @NonNull
    private StateUpdateResult.StateUpdateResultBuilder handleNoiseMatch(@NonNull Fingerprint event,
                                                                        int currentState)
    {
        if (lastEvent != null)
        {
            // Record history size when a held event is discarded
            SdkComponents.getTrackerInstance().recordHistorySize(recentEvents.size());
        }
        addToHistory(event);
        lastEvent = null;

        if (currentState == 2)
        {
            return new StateUpdateResult.StateUpdateResultBuilder(2);
        }
        else
        {
            // getFirst cannot fail here because addToHistory has just added an entry.
            if (TimeWindowChecker.isOutsideTimeWindow(recentEvents.getFirst(), event, config.getRelevantTime()))
            {
                // Too much time passed since the oldest history entry
                return new StateUpdateResult.StateUpdateResultBuilder(2)
                        .setCanGenerateExit((currentState != 1))
                        .setCanGenerateVisit(true);
            }
            else
            {
                return toResult(currentState);
            }
        }
    }

    @NonNull
    private StateUpdateResult.StateUpdateResultBuilder handleEnvironmentMatch(@NonNull Fingerprint event, int currentState)
    {
        // Only called with a held event. Outside the relevant time, the history restarts as held
        // plus current and 2 is reported.
        if (TimeWindowChecker.isOutsideTimeWindow(lastEvent, event, config.getRelevantTime()))
        {
            // Too much time passed since last event, start a new history with last and current events
            flushHistory(event);
            return new StateUpdateResult.StateUpdateResultBuilder(2)
                    .setCanGenerateExit((currentState != 1))
                    .setCanGenerateVisit(true);
        }
        else
        {
            // In state 1 the history also restarts as held plus current. In other states the held
            // event stays held and the current one is not recorded.
            if (currentState == 1)
            {
                flushHistory(event);
            }
            return toResult(currentState);
        }
    }

    @NonNull
    private StateUpdateResult.StateUpdateResultBuilder handleNewSession(@NonNull Fingerprint event, int currentState)
    {
        // Clear history and keep track of the event that didn't match
        recentEvents.clear();
        lastEvent = event;

        // Result 1; an exit is allowed unless the state was already 1.
        return new StateUpdateResult.StateUpdateResultBuilder(1)
                .setCanGenerateExit(currentState != 1);
    }

    /**
     * Only reached with an empty history and a held event, so after flushHistory the history is
     * [held, current] and getFirst is the held event.
     */
    @NonNull
    private StateUpdateResult.StateUpdateResultBuilder handleRepeat(@NonNull Fingerprint event, int state)
    {
        // Save event to history
        flushHistory(event);

        if (TimeWindowChecker.isOutsideTimeWindow(recentEvents.getFirst(), event, config.getRelevantTime()))
        {
            // Too much time has passed since the oldest history entry
            return new StateUpdateResult.StateUpdateResultBuilder(2)
                    .setCanGenerateVisit(true);
        }
        else
        {
            return toResult(state);
        }
    }

    /**
     * Replaces any earlier held event, which is then lost without entering the history.
     */
    @NonNull
    private StateUpdateResult.StateUpdateResultBuilder holdEvent(@NonNull Fingerprint event, int updateResult)
    {
        // Set last fingerprint as tracked event until a match is found or a time has passed
        lastEvent = event;
        return new StateUpdateResult.StateUpdateResultBuilder(updateResult);
    }

    /**
     * Callers only reach this with a held event, and ArrayDeque rejects null elements.
     */
    private void flushHistory(@NonNull Fingerprint event)
    {
        recentEvents.clear();
        // Include last exit detection event
        addToHistory(lastEvent);
        // and the current repeat
        addToHistory(event);
        lastEvent = null;
    }

    @NonNull
    private StateUpdateResult.StateUpdateResultBuilder toResult(int state)
    {
        // State 4 is reported as 3, and every other state is passed through.
        return new StateUpdateResult.StateUpdateResultBuilder((state == 4) ? 3 : state);
    }

    /**
     * At capacity the oldest entry is kept and the ones after it are dropped. Example with limit
     * 10 and 10 entries: take the oldest (9 left), drop one (8), put the oldest back (9), add the
     * event (10). A history over the limit shrinks to it the same way.
     */
    private void addToHistory(Fingerprint event)
    {
        if(recentEvents.size() >= getMaxHistorySize())
        {
            // Queue is full, keep the oldest event aside
            Fingerprint oldest = recentEvents.pollFirst();

            // Drop entries after the oldest until there is room for the new event
            while(recentEvents.size() + 1 >= getMaxHistorySize())
            {
                recentEvents.pollFirst();
            }

            recentEvents.addFirst(oldest);
        }

        // Insert event
        recentEvents.addLast(event);
    }

    @VisibleForTesting
    int getMaxHistorySize()
    {
        // 10 is used only when no config was given.
        return (config != null ? config.getFingerprintsBufferSizeLimit() : 10);
    }

    private void addEnvironmentParams(Set<MetadataEntry> results, MatcherResult environmentMatchResult)
    {
        results.add(new MetadataEntry("environment_match_type", environmentMatchResult.getMatcherType()));
        results.add(new MetadataEntry("environment_match_result", MatcherResult.toResultName(environmentMatchResult.getResult())));
    }

    private void addNoiseParams(Set<MetadataEntry> results, MatcherResult noiseMatchResult)
    {
        results.add(new MetadataEntry("noise_match_type", noiseMatchResult.getMatcherType()));
        results.add(new MetadataEntry("noise_match_result", MatcherResult.toResultName(noiseMatchResult.getResult())));
    }

    private void persistState()
    {
        store.setEnvironmentFingerprints(recentEvents);
        store.setNoisyFingerprint(lastEvent);
    }
}
