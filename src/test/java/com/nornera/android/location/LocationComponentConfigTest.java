package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornera.android.location.private_.SettingsChangedEvent;
import com.nornera.android.location.private_.VisitPredictionConfig;
import com.nornera.android.location.private_.VisitsModeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The bus the location components talk through: a posted message reaches the listeners subscribed
 * to its class (or a supertype) on the owner's worker, a request's error reaches the error
 * callback, and a stopped component gets nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationComponentConfigTest
{
  private final LocationComponentConfig eventBus = new LocationComponentConfig();
  private final BaseLocationComponent component = new BaseLocationComponent(eventBus) { };
  private final BlockingQueue<Object> received = new ArrayBlockingQueue<Object>(10);

  private final EventListener<VisitsModeEvent> listener = new EventListener<VisitsModeEvent>(component)
  {
    @Override
    public void onEvent(VisitsModeEvent event)
    {
      received.add(event);
    }
  };

  @Test
  public void postedMessageReachesSubscribersOfItsClassOnTheOwnersWorker() throws Exception
  {
    component.onStart();
    eventBus.subscribe(VisitsModeEvent.class, listener);
    final Thread[] handlerThread = new Thread[1];
    eventBus.subscribe(SettingsChangedEvent.class, new EventListener<SettingsChangedEvent>(component)
    {
      @Override
      public void onEvent(SettingsChangedEvent event)
      {
        handlerThread[0] = Thread.currentThread();
        received.add("settings");
      }
    });

    SettingsChangedEvent message = new SettingsChangedEvent(new VisitPredictionConfig());
    eventBus.post(message);
    eventBus.post(new LocationMessage() { });

    // A subtype reaches the supertype's subscribers; an unrelated message reaches nobody.
    Object first = received.poll(5, TimeUnit.SECONDS);
    Object second = received.poll(5, TimeUnit.SECONDS);
    assertTrue(first == message || second == message);
    assertTrue("settings".equals(first) || "settings".equals(second));
    assertNull(received.poll(200, TimeUnit.MILLISECONDS));
    assertTrue(handlerThread[0] != Thread.currentThread());

    // After release the component's subscriptions and worker are gone.
    component.release();
    eventBus.post(message);
    assertNull(received.poll(200, TimeUnit.MILLISECONDS));
  }

  @Test
  public void resultAndErrorGoToTheRequestListenerCallbacks() throws Exception
  {
    component.onStart();
    LocationListener2<VisitsModeEvent> request = new LocationListener2<VisitsModeEvent>(component)
    {
      @Override
      public void onResult(VisitsModeEvent result)
      {
        received.add(result);
      }

      @Override
      public void onError(LocationError error)
      {
        received.add(error);
      }
    };

    VisitsModeEvent result = new VisitsModeEvent();
    eventBus.dispatchResult(result, Collections.singletonList(request));
    assertSame(result, received.poll(5, TimeUnit.SECONDS));

    eventBus.dispatchError(LocationError.ofTimeout(4), Collections.singletonList(request));
    assertEquals(LocationError.ofTimeout(4), received.poll(5, TimeUnit.SECONDS));

    // A plain EventListener ignores errors.
    eventBus.dispatchError(LocationError.ofFailure(4), Collections.singletonList(listener));
    assertNull(received.poll(200, TimeUnit.MILLISECONDS));
  }
}
