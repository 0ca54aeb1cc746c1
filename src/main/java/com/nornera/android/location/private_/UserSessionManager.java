package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.util.TaskExecutor;
import com.nornera.android.core.util.Validator;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Manages User Sessions from app opening time until last closed screen.
 * <p>
 * Manages the user sessions, by using the {@link com.nornera.android.location.private_.UserSession} class, which contains
 * a universally unique identifier (UUID), the start time, and if it has ended, the end time.
 * This class also contains the event manager, app opening and screen opening/closing listeners, and the user session database.
 */
public class UserSessionManager implements SessionManager
{

    private final static String TAG = LogTags.getTag(UserSessionManager.class);

    /** The app action monitor. */
    private AppActionMonitor appActionMonitor;

    /** The time provider. */
    private TimeProvider timeProvider;

    /** The event manager. */
    private LocationEventListener2 eventManager;

    /** The app action listener. */
    @VisibleForTesting
    AppActionMonitor.AppActionListener appActionListener;

    /** The user session database. */
    private UserSessionDatabase userSessionDatabase;

    /** The worker thread to run in background. */
    private TaskExecutor workerThread;

    /** The update session timer. */
    @VisibleForTesting
    Timer sessionTimer;

    /** Current screen name. */
    private String currentScreen;

    /** If screen sessions logic should be used. */
    @VisibleForTesting
    boolean screenSessionsEnabled;

    /** Timer period. */
    @VisibleForTesting
    long timerPeriod;

    /** Current screen session. */
    @VisibleForTesting
    UserSession screenSession;

    /** Current app session. */
    @VisibleForTesting
    UserSession userSession;

    /**
     * The type Builder.
     */
    public static class Builder
    {
        private Context context;
        private AppActionMonitor appActionMonitor;
        private LocationEventListener2 eventManager;
        private TimeProvider timeProvider;
        private LocationSettings locationSettings;
        private UserSessionDatabase userSessionDatabase;
        private boolean screenSessionsEnabled;

        /**
         * Sets context.
         *
         * @param context the context
         * @return this builder
         */
        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        /**
         * Sets app action monitor.
         *
         * @param appActionMonitor the app action monitor
         * @return this builder
         */
        public Builder setAppActionMonitor(AppActionMonitor appActionMonitor)
        {
            this.appActionMonitor = appActionMonitor;
            return this;
        }

        /**
         * Sets event listener.
         *
         * @param eventManager the event manager
         * @return this builder
         */
        public Builder setEventManager(LocationEventListener2 eventManager)
        {
            this.eventManager = eventManager;
            return this;
        }

        /**
         * Sets time provider.
         *
         * @param timeProvider the time provider
         * @return this builder
         */
        public Builder setTimeProvider(TimeProvider timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        /**
         * Sets location settings.
         *
         * @param locationSettings the location settings
         * @return this builder
         */
        public Builder setLocationSettings(LocationSettings locationSettings)
        {
            this.locationSettings = locationSettings;
            return this;
        }

        /**
         * Sets user session database.
         *
         * @param userSessionDatabase the user session database
         * @return this builder
         */
        public Builder setUserSessionDatabase(UserSessionDatabase userSessionDatabase)
        {
            this.userSessionDatabase = userSessionDatabase;
            return this;
        }

        /**
         * Set screen sessions enabled.
         *
         * @param screenSessionsEnabled the screen sessions enabled
         * @return this builder
         */
        public Builder setScreenSessionsEnabled(boolean screenSessionsEnabled)
        {
            this.screenSessionsEnabled = screenSessionsEnabled;
            return this;
        }

        /**
         * Build user session manager.
         *
         * @return the user session manager
         */
        public UserSessionManager build()
        {
            Validator.notNull(context, "Context");
            Validator.notNull(appActionMonitor, "App Action Monitor");
            Validator.notNull(eventManager, "Event Manager");
            Validator.notNull(timeProvider, "Time Provider");
            Validator.notNull(locationSettings, "Config Handler");
            Validator.notNull(userSessionDatabase, "User Session Database");
            return new UserSessionManager(this);
        }


    }

    private UserSessionManager(Builder builder)
    {
        this.screenSessionsEnabled = builder.screenSessionsEnabled;
        this.appActionMonitor = builder.appActionMonitor;
        this.eventManager = builder.eventManager;
        this.timeProvider = builder.timeProvider;
        this.userSessionDatabase = builder.userSessionDatabase;
        // Every callback only posts its work to workerThread, so the session fields below are
        // changed from the worker rather than from the thread that calls the listener.
        appActionListener = new AppActionMonitor.AppActionListener()
        {
            @Override
            public void onAppStarted()
            {
                workerThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // onFirstOpening() runs only while the stored flag is unset. The flag is
                        // written after the call, so if the process ends in between, it runs again
                        // on the next start.
                        if (!userSessionDatabase.isFirstOpeningRegistered())
                        {
                            eventManager.onFirstOpening();
                            userSessionDatabase.setFirstOpeningRegistered(true);
                        }

                        startUserSession();
                    }
                });
            }

            @Override
            public void onAppStopped()
            {
                workerThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        endUserSession();
                    }
                });
            }

            @Override
            public void onScreenOpened(final String screenName)
            {
                workerThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SdkComponents.getRequesterInstance().refreshLocation();
                        startScreenSession(screenName);
                    }
                });
            }

            @Override
            public void onScreenClosed()
            {
                workerThread.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        endScreenSession();
                    }
                });
            }

        };
        // This is both the initial delay and the period of the refresh timer, so the first refresh
        // comes one full period after a session starts.
        timerPeriod = builder.locationSettings.getSessionUpdateInterval();
    }

    /**
     * Starts the user session manager
     *
     * @param uncaughtExceptionHandler the uncaught exception handler
     */
    @Override
    public void start(@NonNull Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        // workerThread has to exist before the listener is added at the end of this method,
        // because every callback posts to it.
        appActionMonitor.start(uncaughtExceptionHandler);
        workerThread = new TaskExecutor("User Session Manager", uncaughtExceptionHandler);
        workerThread.start();

        // A stored user session here is one that was refreshed but never ended, since
        // endUserSession clears it. Its end time is its last refresh, so it can trail the real end
        // by up to timerPeriod. A stored screen session is delivered only together with a stored
        // user session.
        workerThread.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Try to load last session
                UserSession session = userSessionDatabase.getLastUserSession();
                UserSession screenSession = userSessionDatabase.getLastScreenSession();
                if (session != null)
                {
                    // Deliver last session
                    eventManager.onUserSessionEnded(session);
                    userSessionDatabase.clearLastUserSession();

                    if (screenSessionsEnabled && screenSession != null)
                    {
                        eventManager.onScreenSessionEnded(screenSession, session);
                        userSessionDatabase.clearLastScreenSession();
                    }
                }
            }
        });

        // add app listener
        appActionMonitor.addListener(appActionListener);
    }

    private void startUserSession()
    {
        // A non-null timer means a user session is running. onAppStarted and the first opened
        // screen both call this, and only the first call creates a session.
        if (sessionTimer != null)
        {
            // Timer running, nothing to do here
            return;
        }

        // Start a new user session
        sessionTimer = new Timer();
        long startTime = timeProvider.getCurrentTime();
        // Start and end begin equal, and each refresh moves the end time forward.
        userSession = new UserSession(UUID.randomUUID().toString(), startTime, startTime);

        // Schedule session updates
        sessionTimer.schedule(
                new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // The TimerTask runs on the Timer's own thread. The refresh is posted to
                        // workerThread so that userSession is only changed there.
                        workerThread.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Refresh user session
                                refreshUserSession();
                            }
                        });
                    }
                },
                timerPeriod,
                timerPeriod);
    }

    /**
     * The timer is cancelled first so no further refreshes are scheduled for a session that is
     * being delivered and cleared.
     */
    private void endUserSession()
    {
        // Cancel session timer refresh
        cancelTimer();

        if (userSession != null)
        {
            // The screen and app sessions share this end time, so the screen session never ends
            // after its app session.
            long endTime = timeProvider.getCurrentTime();
            // Mark the end of session
            userSession.setEndTime(endTime);

            if (screenSessionsEnabled && screenSession != null)
            {
                // Mark the end of screen session
                screenSession.setEndTime(endTime);
                eventManager.onScreenSessionEnded(screenSession, userSession);
                userSessionDatabase.clearLastScreenSession();
            }

            // Deliver end of user session
            eventManager.onUserSessionEnded(userSession);
        }

        // clear last sessions
        userSessionDatabase.clearLastUserSession();
        // Resetting the screen sends the next opened screen through the first-screen path of
        // startScreenSession, which starts a new user session.
        currentScreen = null;
    }

    /**
     * Does nothing when screen sessions are disabled. A screen session is delivered only when a
     * different screen opens or the app session ends; closing a screen only saves it.
     */
    private void startScreenSession(String screenName)
    {
        if (!screenSessionsEnabled)
        {
            return;
        }

        // Check if is different
        if (!screenName.equals(currentScreen))
        {
            if (currentScreen == null)
            {
                // mark as user session has started
                startUserSession();
            }
            else
            {
                // Last screen session must be delivered
                eventManager.onScreenSessionEnded(screenSession, userSession);
                userSessionDatabase.clearLastScreenSession();
            }

            // The first screen starts at the app session's start time. Example: an app session
            // started at 1000 with its first screen opened at 1500 gives a screen session starting
            // at 1000. Later screens use the current time.
            long startTime = currentScreen == null ? userSession.getStartTime() : timeProvider.getCurrentTime();
            // The screen name is stored as the session id, where app sessions use a random UUID.
            screenSession = new UserSession(screenName, startTime, startTime);
        }

        // Save as current
        currentScreen = screenName;
    }

    /**
     * The saved copy is what start() delivers after a restart when the app session was never
     * ended.
     */
    private void endScreenSession()
    {
        long endTime = timeProvider.getCurrentTime();

        if (screenSessionsEnabled && screenSession != null)
        {
            // Mark as ended and save session
            screenSession.setEndTime(endTime);
            userSessionDatabase.saveScreenSession(screenSession);
        }
    }

    /**
     * The field is reset even when already null. A cancelled java.util.Timer cannot schedule
     * again, so startUserSession needs a fresh one.
     */
    private void cancelTimer()
    {
        if (sessionTimer != null)
        {
            sessionTimer.purge();
            sessionTimer.cancel();
        }
        sessionTimer = null;
    }

    /**
     * Stores the running session with a moving end time. This stored copy is what start() reports
     * after the process ends without onAppStopped.
     */
    private void refreshUserSession()
    {
        long endTime = timeProvider.getCurrentTime();

        if (userSession != null)
        {
            // Update end time and save
            userSession.setEndTime(endTime);
            userSessionDatabase.saveUserSession(userSession);
        }
    }

}
