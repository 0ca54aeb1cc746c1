package com.nornera.android.core.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class responsible for storing, packing and sending events in a batch (using the specified {@link RecordProcessor}'s serialization) through a {@link Requestor}.
 */

public class DataController implements TimerListener
{
    @VisibleForTesting public Requestor<byte[]> requestor;
    @VisibleForTesting public EventQueue storage;
    @VisibleForTesting public RecordProcessor processor;
    @VisibleForTesting public ConfigSnapshot config;

    private static final String LOG_TAG = LogTags.getTag(DataController.class);

    private static final String CONTROLLER_NAME = "DataController";

    private Context context;
    private IntervalTimer uploadTimer;
    private ConfigProvider privacy;
    /**
     * Guards sendAll so that only one send pass runs at a time across all threads.
     */
    private AtomicBoolean sending;
    private boolean running;
    private Thread.UncaughtExceptionHandler exceptionHandler;
    private volatile List<String> allowedEvents;

    @VisibleForTesting
    protected DataController(Builder builder)
    {
        this.context = builder.context;
        this.config = builder.config;

        this.storage = builder.storage;
        this.processor = builder.processor;
        this.requestor = builder.requestor;
        this.exceptionHandler = builder.exceptionHandler;
        this.privacy = builder.privacy;

        running = false;
        sending = new AtomicBoolean(false);

        // The timer resumes from the last saved tick time (0 if none was ever saved) but does not
        // start until setEnabled(true).
        uploadTimer = new PeriodicTimer(getLastSyncTime(), config.getTentativeTransmissionsInterval(), this);
    }

    /**
     * Initializes / resumes the periodic data uploading of the {@link DataController}.
     *
     * @param enabled when <i>true</i>, the {@link DataController} starts the periodic upload; when <i>false</i>, it stops it.
     */
    public void setEnabled(boolean enabled)
    {
        // Only a change of state starts or stops the timer, so repeated calls with the same value
        // do nothing.
        if(!running && enabled)
        {
            running = true;
            uploadTimer.start();
        }
        else if(running && !enabled)
        {
            running = false;
            uploadTimer.stop();
        }
    }

    /**
     * Sends a single record (if any) directly to its destination endpoint.
     * <p>
     * If the record can't be sent, it is handed to {@link #uploadRecord(EventEntry, boolean)}, which stores it for batch sending. It is best if you use batched events through {@link #uploadRecord(EventEntry, boolean, Callback)} instead of this method,
     * unless you really need to send the event as soon as it is produced.
     *
     * @param eventEntry the EventEntry record to be sent.
     */
    public void sendRecord(final EventEntry eventEntry)
    {
        sendRecord(eventEntry, false);
    }

    /**
     * Sends a single record (if any) directly to its destination endpoint.
     * <p>
     * If the record can't be sent, it is handed to {@link #uploadRecord(EventEntry, boolean)}, which stores it for batch sending. It is best if you use batched events through {@link #uploadRecord(EventEntry, boolean, Callback)} instead of this method,
     * unless you really need to send the event as soon as it is produced.
     *
     * @param eventEntry the EventEntry record to be sent.
     * @param ignorePrivacy sends no matter what configuration values are defined the privacy provider.
     */
    public void sendRecord(final EventEntry eventEntry, final boolean ignorePrivacy)
    {
        // ignorePrivacy and the allowed events skip both the config check and the privacy check;
        // otherwise a blocked record is dropped without being stored.
        if(!canUpload() && ignorePrivacy == false && !isAllowed(eventEntry))
        {
            return;
        }
        try
        {
            if(eventEntry != null)
            {
                // A single record is wrapped in a list so it goes through the same processor as a
                // batch.
                List<EventEntry> records = new ArrayList<>();
                records.add(eventEntry);
                final DataPacket packet = processor.process(records);

                // If the processor yields no packet, the record is neither sent nor stored.
                if(packet == null)
                {
                    return;
                }

                requestor.send(packet, config.getService(), new Callback<byte[]>()
                {
                    @Override
                    public void onSuccess(byte[] bytes)
                    {
                    }

                    @Override
                    public void onError(CommunicationException e)
                    {
                        // A failed direct send falls back to storage and keeps the caller's
                        // ignorePrivacy choice.
                        uploadRecord(eventEntry, ignorePrivacy);
                    }
                });
            }
        } catch (Throwable t)
        {
            uploadRecord(eventEntry);
        }
    }

    /**
     * Uploads a single record to its destination endpoint, writing it first in the {@link #storage}, sending it through the same pipeline used for batch records and then removing
     * it when confirmation is received. There is no success / fail callback for errors.
     * <p>
     * If the event is essential to your desired metrics and expectations, use the {@link #uploadRecord(EventEntry, boolean, Callback)} version of this method.
     *
     * @param eventEntry the EventEntry record to be stored and later sent.
     * @see #uploadRecord(EventEntry, boolean, Callback)
     */
    public void uploadRecord(final EventEntry eventEntry)
    {
        uploadRecordAsync(eventEntry, false, false, null);
    }

    /**
     * Uploads a single record to its destination endpoint, writing it first in the {@link #storage}, sending it through the same pipeline used for batch records and then removing
     * it when confirmation is received. There is no success / fail callback for errors.
     * <p>
     * If the event is essential to your desired metrics and expectations, use the {@link #uploadRecord(EventEntry, boolean, Callback)} version of this method.
     *
     * @param eventEntry the EventEntry record to be stored and later sent.
     * @param ignorePrivacy sends no matter what configuration values are defined the privacy provider.
     * @see #uploadRecord(EventEntry, boolean, Callback)
     */
    public void uploadRecord(final EventEntry eventEntry, boolean ignorePrivacy)
    {
        uploadRecordAsync(eventEntry, false, ignorePrivacy, null);
    }

    /**
     * Uploads a single record to its destination endpoint, writing it first in the {@link #storage}, sending it through the same pipeline used for batch records and then removing
     * it when confirmation is received. The upload result is then reported through a {@link Callback}, if there's any.
     * <p>
     * Use this method if your desired metric depends in any way in the event being uploaded. Otherwise just use the {@link #uploadRecord(EventEntry)} version of this method.
     *
     * @param eventEntry the EventEntry record to be stored and later sent.
     * @param sync      when <i>true</i>, the stored records are always sent and the {@link Callback} receives the upload result; otherwise it is notified once the record is stored.
     * @param callback  the {@link Callback} to receive the upload result.
     */
    public void uploadRecord(final EventEntry eventEntry, boolean sync, Callback<byte[]> callback)
    {
        uploadRecordAsync(eventEntry, sync, false, callback);
    }


    /**
     * If uploads are blocked and ignorePrivacy is false, this returns at once and the callback is
     * never invoked.
     */
    public void uploadRecordAsync(final EventEntry eventEntry, final boolean sync, final boolean ignorePrivacy, final Callback<byte[]> callback)
    {
        if(!canUpload() && ignorePrivacy == false && !isAllowed(eventEntry))
        {
            return;
        }

        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addStep(new ThrowingRunnable()
        {

            @Override
            public void run() throws Throwable
            {
                // A send pass is skipped only when sync is false and enqueue returns 1. For
                // example, sync=false with a result of 1 leaves the record for the next timer
                // tick, while sync=true always triggers sendAll.
                boolean requestUpload = !(storage.enqueue(eventEntry) == 1 && !sync);

                if(requestUpload)
                {
                    sendAll(new Callback<byte[]>()
                    {
                        @Override
                        public void onSuccess(byte[] data)
                        {
                            if(callback != null)
                            {
                                callback.onSuccess(data);
                            }
                        }

                        @Override
                        public void onError(CommunicationException e)
                        {
                            // Trims the queue only if it is over its entry or size limits.
                            storage.trimEvents();
                            if(callback != null)
                            {
                                callback.onError(e);
                            }
                        }
                    });
                }


                // If the user didn't ask for a sync request, report success once the record is enqueued.
                if(sync == false && callback != null)
                {
                    callback.onSuccess(null);
                }
            }
        }).setOnFailure(new ErrorHandler()
        {
            @Override
            public void handle(Throwable t)
            {
                if(callback != null)
                {
                    callback.onError(new CommunicationException(t));

                    if (sync == false)
                    {
                        callback.onSuccess(null);
                    }
                }
            }
        }).setExceptionHandler(exceptionHandler).buildAndStart();
    }

    /**
     * Marks a group of loaded events as sent/uploaded.
     *
     * @param batch ids of the records to be marked.
     */
    public void sendBatchRecords(final List<String> batch)
    {
        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addStep(new ThrowingRunnable()
        {
            @Override
            public void run() throws Throwable
            {
                storage.markAsSent(batch);
            }
        }).setExceptionHandler(exceptionHandler).buildAndStart();
    }

    /**
     * Clears all records on storage regardless their state.
     */
    public void clearRecords()
    {
        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addStep(new ThrowingRunnable()
        {
            @Override
            public void run() throws Throwable
            {
                storage.flush();
            }
        }).setExceptionHandler(exceptionHandler).buildAndStart();
    }

    /**
     * Removes the keys from the values of every record on storage; the records stay, in order.
     */
    public void removeKeys(final List<String> keys)
    {
        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addStep(new ThrowingRunnable()
        {
            @Override
            public void run() throws Throwable
            {
                List<EventEntry> records = storage.getEvents(true);
                List<String> ids = new ArrayList<>();
                for (EventEntry record : records)
                {
                    ids.add(String.valueOf(record.getRowId()));
                }
                storage.deleteEvents(ids);
                for (EventEntry record : records)
                {
                    record.getEventValues().keySet().removeAll(keys);
                    storage.enqueue(record);
                }
            }
        }).setExceptionHandler(exceptionHandler).buildAndStart();
    }


    /**
     * Events of these types are sent and stored past the privacy check; null allows none.
     */
    public void setAllowedEvents(List<String> allowedEvents)
    {
        this.allowedEvents = allowedEvents;
    }

    // ----------------------- Private

    private boolean canUpload()
    {
        // A null privacy provider means only the config flag decides.
        return config.isEnabled() && (privacy == null || privacy.isEnabled());
    }

    private boolean isAllowed(EventEntry eventEntry)
    {
        return allowedEvents != null && eventEntry != null && allowedEvents.contains(eventEntry.getEventType());
    }


    private void sendAll(final Callback<byte[]> callback)
    {
        // If a pass is already running, this call does nothing and its callback is never invoked.
        if(sending.compareAndSet(false, true))
        {
            sendPending(new Callback<byte[]>()
            {
                @Override
                public void onSuccess(byte[] result)
                {
                    // The flag is cleared only after the caller's callback returns, so a sendAll
                    // started from inside that callback is ignored.
                    callback.onSuccess(result);
                    sending.set(false);
                }

                @Override
                public void onError(CommunicationException e)
                {
                    callback.onError(e);
                    sending.set(false);
                }
            });
        }

    }

    private void sendPending(@NonNull final Callback<byte[]> callback)
    {
        Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addStep(new ThrowingRunnable()
        {
            @Override
            public void run() throws Throwable
            {
                // Offline devices fail before storage is read, so nothing is removed.
                if(!NetworkUtils.isConnected(context))
                {
                    callback.onError(new CommunicationException("Error: Please check internet connection!"));
                    return;
                }

                List<EventEntry> pending = storage.getEvents(false);

                // Having nothing pending reports a null result, while a completed pass reports an
                // empty array.
                if(pending == null || pending.size() == 0)
                {
                    callback.onSuccess(null);
                    return;
                }

                final LinkedList<List<String>> groupsStack = groupRecords(pending);
                sendGroups(groupsStack, callback);

            }
        }).setOnFailure(new ErrorHandler()
        {
            @Override
            public void handle(Throwable t) throws Throwable
            {
                callback.onError(new CommunicationException(t));
            }
        }).setExceptionHandler(exceptionHandler).buildAndStart();
    }

    /**
     * Splits row ids into groups whose summed binary sizes stay within getMaxRequestSize, but only
     * when V2 is enabled; otherwise everything goes in one group. Example: with a limit of 100 and
     * sizes 40, 50, 30, the groups are [40, 50] (90) and [30], since 90 + 30 = 120 > 100. A record
     * larger than the limit still lands alone in its own group, and if it is the first record an
     * empty group is added before it.
     */
    @VisibleForTesting
    LinkedList<List<String>> groupRecords(List<EventEntry> pendingRecords)
    {
        List<String> currentGroup = new ArrayList<>();
        LinkedList<List<String>> groups = new LinkedList<>();
        long currentGroupSize = 0;


        for (EventEntry record : pendingRecords)
        {
            // group splitting, if needed
            if (config.isV2Enabled() && currentGroupSize + record.getBinarySize() > config.getMaxRequestSize())
            {
                groups.add(currentGroup);

                // starting fresh for the next group
                currentGroup = new ArrayList<>();
                currentGroupSize = 0;

            }

            currentGroupSize += record.getBinarySize();
            // Ids are kept as strings because storage looks records up and deletes them by these
            // strings.
            currentGroup.add(Integer.toString(record.getRowId()));

        }

        // The last group is always added, so the result is never empty; with no records it holds a
        // single empty list.
        groups.add(currentGroup);

        return groups;
    }

    /**
     * Sends the groups one after another, deleting each group from the storage once it is sent.
     */
    @VisibleForTesting
    void sendGroups(final LinkedList<List<String>> groupsStack, final Callback<byte[]> callback)
    {
        if (groupsStack.isEmpty())
        {
            // all records sent!
            callback.onSuccess(new byte[0]);
            return;
        }

        try
        {
            // pop() takes from the head, so groups are sent in the order groupRecords built them.
            final List<String> group = groupsStack.pop();

            sendBatch(group, new Callback<byte[]>()
            {
                @Override
                public void onSuccess(byte[] result)
                {
                    // all sent records deleted
                    storage.deleteEvents(group);
                    // The next group is sent only from this success callback, so at most one
                    // request per pass is in flight.
                    sendGroups(groupsStack, callback);
                }

                @Override
                public void onError(CommunicationException e)
                {
                    callback.onError(e);
                }
            });
        }
        catch (Throwable throwable)
        {
            callback.onError(new CommunicationException(throwable));
        }


    }

    /**
     * Sends one group. Groups that are too big for mobile data, or that cannot be processed,
     * report an error and stop the pass.
     */
    private void sendBatch(List<String> ids, final Callback<byte[]> callback) throws IOException
    {
        List<EventEntry> toSend = storage.getEventsByIds(ids);
        if(toSend == null)
        {
            // breaks send loop when errors
            callback.onError(new CommunicationException("Error: Could not load records from storage!"));
            return;
        }

        DataPacket packet = processor.process(toSend);
        if(packet == null)
        {
            // breaks send loop when errors
            callback.onError(new CommunicationException("Error: Could not process storage dump data!"));
            return;
        }

        // cancel if not on wifi and the data size exceeds the mobile network limit
        int dataSize = packet.getData().length;
        // Example: with a limit of 500000 and a 600000-byte packet on mobile data, the send is
        // refused; the same packet on Wi-Fi goes through.
        if(dataSize > config.getLimitWwanSize() && !NetworkUtils.isWifiConnected(context))
        {
            callback.onError(new CommunicationException("Error: Data is too big to be sent through mobile networks, try to connect to wifi!"));
            return;
        }

        requestor.send(packet, config.getService(), callback);
    }


    private long getLastSyncTime()
    {
        // The key combines the controller id with its name, so controllers with different ids keep
        // separate times in one store.
        return getPrefs().getLongOrDefault(config.getDataControllerId() + CONTROLLER_NAME, 0L);
    }

    private SharedPrefsManager.PreferenceStore getPrefs()
    {
        // Renaming this store would make every controller start again from time 0.
        return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences("com.nornera.android.core.config.CyclicReloader");
    }

    private void saveLastSyncTime(long time)
    {
        getPrefs().putLong(config.getDataControllerId() + CONTROLLER_NAME, time).commit();
    }

    @Override
    public void onTick(long time)
    {
        // The tick time is saved even when not running, so a later start resumes from the latest
        // tick.
        saveLastSyncTime(time);
        if(running)
        {
            // Tick results are ignored; records that fail stay in storage for the next tick.
            sendAll(new Callback<byte[]>()
            {
                @Override
                public void onSuccess(byte[] result)
                {
                    // do nothing
                }

                @Override
                public void onError(CommunicationException e)
                {
                    // do nothing
                }
            });
        }
    }

    @Override
    public void onError(Throwable cause)
    {
        // do nothing
    }


    // -------------------- Call on Owner Errors

    public void forwardUncaughtException(Thread thread, Throwable throwable)
    {
        if(exceptionHandler != null)
        {
            exceptionHandler.uncaughtException(thread, throwable);
        }
    }

    // -------------------- Builder

    public static class Builder
    {
        private Context context;
        private ConfigSnapshot config;
        private EventQueue storage;
        private RecordProcessor processor;
        private Requestor<byte[]> requestor;
        private Thread.UncaughtExceptionHandler exceptionHandler;
        private ConfigProvider privacy;


        public Builder setContext(Context val)
        {
            context = val;
            return this;
        }
        public Builder setConfig(ConfigSnapshot val)
        {
            config = val;
            return this;
        }

        public Builder setStorage(EventQueue val)
        {
            storage = val;
            return this;
        }

        public Builder setProcessor(RecordProcessor val)
        {
            processor = val;
            return this;
        }

        public Builder setRequestor(Requestor<byte[]> val)
        {
            requestor = val;
            return this;
        }

        public Builder setExceptionHandler(Thread.UncaughtExceptionHandler val)
        {
            exceptionHandler = val;
            return this;
        }

        public Builder setPrivacy(ConfigProvider val)
        {
            this.privacy = val;
            return this;
        }

        /**
         * The privacy provider is the only optional dependency; without it only config.isEnabled()
         * gates uploads.
         */
        public DataController build()
        {
            Validator.notNull(context, "Context");
            Validator.notNull(config, "Data Controller Config");
            Validator.notNull(config.getDataControllerId(), "Id");
            Validator.notNull(storage, "Storage");
            Validator.notNull(processor, "Processor");
            Validator.notNull(requestor, "Requestor");
            Validator.notNull(exceptionHandler, "Uncaught Exception Handler");
            return new DataController(this);
        }
    }
}
