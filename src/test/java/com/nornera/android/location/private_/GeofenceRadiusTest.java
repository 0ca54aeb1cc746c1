/*
 * Drives a VisitsGeofenceController on a private event bus and checks the geofences it asks for,
 * plus one resume of GeofenceManager2. The @Before method starts the controller and subscribes an
 * observer that copies every GeofencingRequest2, PredictedGeofenceEvent, WakeUpTriggerEvent and
 * GeofenceEvent into the shared queue posted. It then posts a settings change that enables both
 * geofence kinds. Each test posts an event and reads the queue through next. That method removes
 * and drops events of other types until the wanted type arrives, so assertions must read events in
 * the order the controller posts them.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The geofence choices of VisitsGeofenceController: a stationary geofence of the configured
 * radius, enlarged once (twice the last speed, capped) after the user left it while stationary;
 * a dwelling transit geofence whose radius comes from the speed estimate. GeofenceManager2 sends
 * the stored geofences to be added again when it resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceRadiusTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationComponentConfig eventBus = new LocationComponentConfig();
    /**
     * Holds at most 20 unread events; add throws IllegalStateException once it is full, so a test
     * must drain what it triggers.
     */
    private final BlockingQueue<Object> posted = new ArrayBlockingQueue<Object>(20);
    /**
     * Sets the mode and speed that decide the size of the enlarged stationary geofence; it is
     * built on the same application context as the controller.
     */
    private final SensorStore sensorStore = new SensorStore(context);

    @Before
    public void startController()
    {
        // isSupported is forced to true so the test does not depend on the Robolectric device's
        // support check.
        VisitsGeofenceController controller = new VisitsGeofenceController(context, eventBus)
        {
            @Override
            boolean isSupported()
            {
                return true;
            }
        };
        controller.onStart();
        // An empty component that serves only as the owner of the listeners below; it is started
        // before they subscribe.
        BaseLocationComponent observer = new BaseLocationComponent(eventBus) { };
        observer.onStart();
        for (Class type : new Class[] { GeofencingRequest2.class, PredictedGeofenceEvent.class, WakeUpTriggerEvent.class,
                GeofenceEvent.class })
        {
            eventBus.subscribe(type, new EventListener<Object>(observer)
            {
                @Override
                public void onEvent(Object event)
                {
                    posted.add(event);
                }
            });
        }
        // Posted last, after the listeners are in place, so nothing the controller sends in reply
        // to the new settings is missed.
        eventBus.post(new SettingsChangedEvent(new VisitPredictionConfig.VisitPredictionConfigBuilder()
                .setStationaryGeofenceEnabled(true).setTransitGeofenceEnabled(true).build()));
    }

    @Test
    public void stationaryRadiusIsEnlargedOnceAfterAnExitWhileStationary() throws Exception
    {
        // With no enlargement pending, state 2 asks for the plain stationary radius, 350.
        assertEquals(350.0, requestedGeofence(2).getRadius(), 0);

        // Left the geofence while stationary at 2000 m/s: 2 x 2000 capped at the maximum 2800.
        sensorStore.setMode(2);
        sensorStore.setSpeed(2000);
        // The exit arrives as a GeofencingEventWrapper with an empty geofence list; the next
        // WakeUpTriggerEvent must carry the geofence trigger.
        eventBus.post(new GeofencingEventWrapper(fix(), 2, Collections.<GeofenceData>emptyList()));
        WakeUpTriggerEvent wakeUp = next(WakeUpTriggerEvent.class);
        assertTrue(wakeUp.buildMetadata().contains(new MetadataEntry("wake_up_trigger", "geofence")));
        assertEquals(2800.0, requestedGeofence(2).getRadius(), 0);
        // A slow exit: 2 x 50 m/s.
        sensorStore.setSpeed(50);
        eventBus.post(new GeofencingEventWrapper(fix(), 2, Collections.<GeofenceData>emptyList()));
        // 2 x 50 = 100 is below the plain 350, so the enlargement can also shrink the geofence; it
        // is not floored at the configured radius.
        assertEquals(100.0, requestedGeofence(2).getRadius(), 0);
        // The enlargement served one request only.
        assertEquals(350.0, requestedGeofence(2).getRadius(), 0);
    }

    @Test
    public void transitGeofenceDwellsWithTheEstimatedRadius() throws Exception
    {
        // State 1 takes the transit path. The estimate must be posted before the add request,
        // because reading the estimate first drops anything queued ahead of it.
        eventBus.post(new MovingStateUpdateEvent(1, fingerprint(), null));
        PredictedGeofenceEvent estimate = next(PredictedGeofenceEvent.class);
        GeofenceData geofence = nextAddedGeofence();
        assertEquals("visits_predictor_dwell_geofence_id", geofence.getRequestId());
        // The cast unboxes getTransitionTypes, so a null value would throw NullPointerException
        // here rather than fail the comparison.
        assertEquals(6, (int) geofence.getTransitionTypes());
        // Without an earlier fingerprint the minimum transit radius is used.
        assertEquals(500.0, estimate.getGeofenceRadius(), 0);
        // The added geofence must use exactly the radius that the estimate announced.
        assertEquals(estimate.getGeofenceRadius(), geofence.getRadius(), 0);
    }

    @Test
    public void resumeAddsTheStoredGeofencesAgain() throws Exception
    {
        // A manager separate from the controller started in @Before, registered on the same bus so
        // that post(manager, ...) runs work on its worker.
        final GeofenceManager2 manager = new GeofenceManager2(context, eventBus);
        eventBus.register(manager);
        // On the component's worker, as the SDK resumes its components; the store refuses the main thread.
        eventBus.post(manager, new Runnable()
        {
            @Override
            public void run()
            {
                manager.store.saveGeofences(Collections.singletonList(GeofenceData.builder().setRequestId("stored").build()),
                        VisitsGeofenceController.class.getName());
                // onResume runs right after the save on the same worker, so the store already
                // holds the geofence that it reads back.
                manager.onResume();
            }
        });

        GeofenceEvent event = next(GeofenceEvent.class);
        assertEquals(1, event.getType());
        // Only the request id is checked; the saved geofence keeps every other builder default.
        assertEquals("stored", event.getGeofences().iterator().next().getRequestId());
    }

    /**
     * Posts a moving-state update for the given state and returns the first geofence of the next
     * add request that carries geofences.
     */
    private GeofenceData requestedGeofence(int state) throws InterruptedException
    {
        eventBus.post(new MovingStateUpdateEvent(state, fingerprint(), null));
        return nextAddedGeofence();
    }

    private GeofenceData nextAddedGeofence() throws InterruptedException
    {
        // Skips requests of other event types and those without geofences; the loop ends only by
        // returning or through the AssertionError from next.
        while (true)
        {
            GeofencingRequest2 request = next(GeofencingRequest2.class);
            if (request.getEventType() == 1 && request.getGeofences() != null)
            {
                return request.getGeofences().iterator().next();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T next(Class<T> type) throws InterruptedException
    {
        // Each poll waits up to 5 s. A non-matching event is removed and lost, so a later call to
        // next cannot see it.
        for (Object event = posted.poll(5, TimeUnit.SECONDS); event != null; event = posted.poll(5, TimeUnit.SECONDS))
        {
            if (type.isInstance(event))
            {
                return (T) event;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Fingerprint fingerprint()
    {
        // A fingerprint holding only a GPS scan of fix(), built anew on every call.
        return new Fingerprint.FingerprintBuilder().setGpsScan(GpsScan.fromLocation(fix())).build();
    }

    private static Location fix()
    {
        // Only latitude and longitude are set; time, speed and accuracy keep their defaults.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.5505);
        location.setLongitude(-46.6333);
        return location;
    }
}
