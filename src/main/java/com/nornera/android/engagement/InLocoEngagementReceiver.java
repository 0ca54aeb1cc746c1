/*
 * Receives broadcasts and passes each one to a lazily created Handler, which runs the work as a
 * Task on the background thread pool. The handler reacts to two intent actions. For a notification
 * click, it hands the extracted message to the push notifier. For a scheduler trigger, it records
 * the trigger through the analytics manager and then refreshes the push controller. Both branches
 * initialize the main engage stage before calling any ServiceLocator service, and anything thrown
 * inside the step is logged through the ServiceLocator logger.
 */
package com.nornera.android.engagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.ErrorHandler;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.core.util.ObjectBuilder;
import com.nornera.android.core.util.ObjectFactory;
import com.nornera.android.engagement.private_.EngageStages;
import com.nornera.android.engagement.private_.NotificationIntentFactory;
import com.nornera.android.engagement.private_.PushNotifier;
import com.nornera.android.engagement.private_.ServiceLocator;

@ApiAccess
public class InLocoEngagementReceiver extends BroadcastReceiver
{
    /**
     * Cached per receiver instance, so the handler is only looked up on the first broadcast this
     * instance gets; onReceive is final, so subclasses cannot skip this delegation.
     */
    private InLocoEngagementReceiver.Handler receiverHandler;

    @Override public final void onReceive( final Context context, final Intent intent )
    {
        if (receiverHandler == null)
        {
            receiverHandler = Handler.newInstance();
        }

        receiverHandler.onReceive(context, intent);
    }

    @ApiAccess
    public static class Handler
    {
        private final String TAG = LogTags.getTag(Handler.class);

        /**
         * Uses a creator registered with ObjectFactory for Handler if there is one, which lets
         * another implementation be swapped in; with none registered it falls back to a plain
         * Handler.
         */
        static Handler newInstance()
        {
            ObjectBuilder.Creator<Handler> creator = ObjectFactory.lookup(Handler.class);
            if (creator == null)
            {
                return new Handler();
            }
            else
            {
                return creator.create();
            }
        }

        @VisibleForTesting
        void onReceive( final Context context, final Intent intent )
        {
            // The step below runs on a background pool after this method returns, so it is given
            // the application context instead of the broadcast's context.
            final Context appContext = context.getApplicationContext();

            Task.builder()
                    .setScheduler(ThreadPools.getBackgroundPool())
                    .addStep(new ThrowingRunnable()
                    {
                        @Override public void run() throws SerializationException
                        {
                            // A missing intent or action ends the step quietly; actions that match
                            // neither case below are ignored as well.
                            if (intent == null || intent.getAction() == null)
                            {
                                return;
                            }

                            String action = intent.getAction();
                            switch (action)
                            {
                                //                Action to receive InLoco SDK push notifications
                                case "com.android.nornera.ads.notification_click":
                                    EngageStages.mainStage.initialize(appContext,
                                        InLocoEngagementOptions.getInstance(appContext));
                                    PushNotifier pushNotifier = ServiceLocator.getPushNotifier();

                                    // A click is forwarded only when a message can be extracted
                                    // from the intent; the message is extracted a second time for
                                    // the call.
                                    if (NotificationIntentFactory.extractMessage(intent) != null)
                                    {
                                        pushNotifier.handleClick(
                                            NotificationIntentFactory.extractMessage(intent), null);
                                    }
                                    break;
                                //                Action to receive InLoco Engage push notifications
                                case "com.nornera.android.engagement.9XH4P7RCQ1GUNZB8P4DV":
                                    EngageStages.mainStage.initialize(appContext,
                                        InLocoEngagementOptions.getInstance(appContext));
                                    // Records which action fired, together with the current
                                    // wall-clock time in milliseconds.
                                    ServiceLocator.getAnalyticsManager()
                                            .trackSchedulerTriggered(action, System.currentTimeMillis());
                                    ServiceLocator.getPushController().refresh();
                                    break;
                            }
                        }
                    })
                    .setOnFailure(new ErrorHandler()
                    {
                        // Receives whatever the step throws, including SerializationException, and
                        // logs it against the main stage instead of letting it escape.
                        @Override public void handle( Throwable error ) throws Throwable
                        {
                            ServiceLocator.getLogger()
                                    .logError(TAG, error, EngageStages.mainStage);
                        }
                    })
                    .buildAndStart();
        }

    }
}
