/*
 * A location component that reacts to moving-state updates by posting requests on the event bus.
 * Each update unsubscribes one configured set of activity transitions and subscribes the other.
 * Every activity transition that comes back is turned into a wake-up trigger event. The config is
 * read from the location settings at construction and is swapped whenever a settings-changed
 * message arrives. The listeners are built in the constructor, attached in onStart and detached in
 * onStop. onPause drops all transition subscriptions, and limited mode stops moving-state handling
 * until it is lifted.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.HashSet;
import java.util.Set;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;

public class DetectionModule extends BaseLocationComponent
{
    private static final String TAG = LogTags.getTag( DetectionModule.class );

    @VisibleForTesting
    VisitPredictionConfig config;
    private TimeProvider timeProvider;
    private EventListener<MovingStateUpdateEvent> movingStateListener;
    private EventListener<VisitsModeEvent> visitsModeListener;
    @VisibleForTesting
    EventListener<ActivityTransitionEvent2> activityTransitionListener;
    private EventListener<LimitedModeEvent> limitedModeListener;

    public DetectionModule( Context context, LocationComponentConfig componentConfig )
    {
        super( componentConfig );

        CoreContext.setContext( context );

        // Config is read once here and then replaced only by SettingsChangedEvent messages.
        this.config = createConfig();

        timeProvider = SdkComponents.getTimeProvider();

        movingStateListener = new EventListener<MovingStateUpdateEvent>( this )
        {
            @Override
            public void onEvent( MovingStateUpdateEvent movingStateEvent )
            {
                handleMovingState( movingStateEvent );
            }
        };

        visitsModeListener = new EventListener<VisitsModeEvent>( this )
        {
            @Override
            public void onEvent( VisitsModeEvent visitsModeEvent )
            {
                // Assumes every event posted under SettingsChangedEvent is that subclass; the
                // cast fails otherwise.
                config = ( (SettingsChangedEvent) visitsModeEvent ).getSettings();
            }
        };

        activityTransitionListener = new EventListener<ActivityTransitionEvent2>( this )
        {
            @Override
            public void onEvent( ActivityTransitionEvent2 event )
            {
                // Only the current time is used here. The event's own types and timestamp are not
                // passed on. Each transition becomes a wake-up trigger tagged
                // "activity_transition".
                eventBus.post( new WakeUpTriggerEvent( "activity_transition", timeProvider.getCurrentTime() ) );
            }
        };

        limitedModeListener = new EventListener<LimitedModeEvent>( this )
        {
            @Override
            public void onEvent( LimitedModeEvent limitedModeEvent )
            {
                onLimitedModeChanged( limitedModeEvent );
            }
        };
    }

    @Override
    public void onStart()
    {
        super.onStart();

        eventBus.subscribe( SettingsChangedEvent.class, visitsModeListener );
        eventBus.subscribe( MovingStateUpdateEvent.class, movingStateListener );
        eventBus.subscribe( ActivityTransitionEvent2.class, activityTransitionListener );
        eventBus.subscribe( LimitedModeEvent.class, limitedModeListener );
    }

    @Override
    public void onStop()
    {
        eventBus.unsubscribe( SettingsChangedEvent.class, visitsModeListener );
        eventBus.unsubscribe( MovingStateUpdateEvent.class, movingStateListener );
        eventBus.unsubscribe( ActivityTransitionEvent2.class, activityTransitionListener );
        eventBus.unsubscribe( LimitedModeEvent.class, limitedModeListener );

        // release runs only after all four listeners are unsubscribed, so none of them can fire
        // while the component is being released.
        release();
    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {
        // The bus listeners stay subscribed, so the next moving-state update subscribes
        // transitions again. onResume does nothing.
        unsubscribeAllTransitions();

    }

    private void handleMovingState( @NonNull MovingStateUpdateEvent movingStateEvent )
    {
        // When activity transitions are disabled in the config, moving-state updates are ignored
        // entirely, and no request is posted.
        if ( config.isActivityTransitionsEnabled() )
        {
            // States 1 and 3 unsubscribe the stationary transitions and subscribe the transit
            // ones. State 2 does the reverse. Any other state posts nothing. For example, state 2
            // sends an unsubscribe for the transit set, then a subscribe for the stationary set.
            switch ( movingStateEvent.getState() )
            {
                case 1:
                case 3:
                    dispatchRequest( 2, config.getStationaryTransitions() );
                    dispatchRequest( 1, config.getTransitTransitions() );
                    break;
                case 2:
                    dispatchRequest( 2, config.getTransitTransitions() );
                    dispatchRequest( 1, config.getStationaryTransitions() );
                    break;
            }
        }
    }

    // requestType 1 subscribes to the given transitions, 2 unsubscribes from them
    private void dispatchRequest( int requestType, Set<ActivityTransitionInfo> set )
    {
        // The request carries activityTransitionListener, the same listener that turns each
        // transition into a wake-up trigger.
        ActivityTransitionRequest2 request = new ActivityTransitionRequest2.Builder( requestType )
                .setTransitions( set )
                .setListener( activityTransitionListener )
                .build();
        eventBus.post( request );
    }

    @NonNull
    private VisitPredictionConfig createConfig()
    {
        VisitManagerConfig visitManagerConfig = SdkComponents.getLocationSettingsInstance().getVisitManagerConfig();
        // Falls back to a default config when the location settings have no visit manager config.
        VisitPredictionConfig config = visitManagerConfig != null
                ? visitManagerConfig.getVisitPredictionConfig() : new VisitPredictionConfig();
        return config;
    }

    private void onLimitedModeChanged( LimitedModeEvent limitedModeEvent )
    {
        boolean isLimited = limitedModeEvent.isLimited();
        if ( isLimited )
        {
            // Entering limited mode drops every transition and detaches the moving-state listener,
            // so no new requests follow. Leaving it reattaches only the moving-state listener, so
            // transitions come back with the next moving-state update.
            unsubscribeAllTransitions();
            eventBus.unsubscribe( MovingStateUpdateEvent.class, movingStateListener );
        }
        else
        {
            eventBus.subscribe( MovingStateUpdateEvent.class, movingStateListener );
        }
    }

    private void unsubscribeAllTransitions()
    {
        // Merges both configured sets into a new HashSet, so the config's own sets stay unchanged
        // and overlapping entries are sent once. A single unsubscribe request then covers both.
        Set stationaryTransitions = new HashSet( config.getStationaryTransitions() );
        stationaryTransitions.addAll( config.getTransitTransitions() );
        dispatchRequest( 2, stationaryTransitions );
    }

}
