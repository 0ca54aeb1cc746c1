/*
 * Receives the SDK's errors, prints them to Logcat when logging is on, and turns each reported one
 * into an "sdk_error_log" EventEntry for the DataController. The constructor wires the pipeline
 * once: a DatabaseManager under the config's database name and version, a SqliteEventQueue capped
 * by row count and byte size, a DataRequestor, and the RecordSerializer that carries device data
 * for packets. The logger is handed to the DatabaseManager and set as the controller's exception
 * handler, so failures inside that pipeline come back to uncaughtException. The started flag
 * decides, for each new record, whether it goes through sendRecord or uploadRecord.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.SdkStage;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.DataController;
import com.nornera.android.core.network.DataRequestor;
import com.nornera.android.core.network.DatabaseManager;
import com.nornera.android.core.network.EventEntry;
import com.nornera.android.core.network.RecordSerializer;
import com.nornera.android.core.network.RequestConfig;
import com.nornera.android.core.network.SqliteEventQueue;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores error reports and posts them as records to the endpoint of its config (ErrorEndpoints by
 * default) through a DataController built from that config (database name, controller id). Reports
 * are stored until start() or flush(), sent at once afterwards, and follow the privacy of the
 * ConfigProvider.
 */
public class LoggerImpl implements Logger, Thread.UncaughtExceptionHandler
{

  private static final String TAG = LogTags.getTag(LoggerImpl.class);

  private final TimeProvider timeProvider;
  /**
   * Created together with the logger so the general fields can be added before the controller uses
   * it; setExtra adds to this same instance later.
   */
  private final RecordSerializer processor = new RecordSerializer();
  private final DataController dataController;
  /**
   * Read by every reporting logError call; once start sets it, nothing sets it back to false.
   */
  private volatile boolean started = false;

  private LoggerImpl(Builder builder)
  {
    timeProvider = builder.timeProvider;
    ConfigSnapshot config = builder.config;
    DatabaseManager databaseManager = new DatabaseManager(builder.context, config.getDatabaseName(), null,
        config.getDatabaseVersion(), this);
    SqliteEventQueue storage = new SqliteEventQueue.Builder()
        .setMaxEntries(config.getMaxDatabaseRows())
        .setMaxBytes(config.getMaxFileSize())
        .setDatabaseManager(databaseManager)
        .build();
    DataRequestor requestor = new DataRequestor.Builder()
        .setContext(builder.context)
        .setErrorParser(new RequestConfig())
        .setConnectivityCheckEnabled(config.isConnectivityCheckEnabled())
        .build();
    // Attached through the processor, so these values are not repeated inside each error record.
    Map<String, Serializable> general = new HashMap<>();
    general.put("sdk_version", SdkConfig.SDK_VERSION);
    general.put("app_package", builder.context.getPackageName());
    general.put("os_version", Build.VERSION.RELEASE);
    general.put("model", Build.MODEL);
    processor.addGeneralData(general);
    dataController = new DataController.Builder()
        .setContext(builder.context)
        .setConfig(config)
        .setStorage(storage)
        .setProcessor(processor)
        .setRequestor(requestor)
        .setExceptionHandler(this)
        .setPrivacy(builder.configProvider)
        .build();
  }

  /**
   * Adds one key/value pair to the general data the processor attaches to packets.
   */
  public void setExtra(String key, Serializable value)
  {
    processor.addGeneralData(Collections.singletonMap(key, value));
  }

  @Override
  public void logError(String tag, Throwable throwable, SdkStage<?> category)
  {
    logError(tag, throwable, category, true);
  }

  @Override
  public void logError(String tag, Throwable throwable, SdkStage<?> category, boolean report)
  {
    // Printing does not depend on report. A local-only error is still printed when logging is
    // enabled, and a reported error is still recorded when logging is off.
    if (SdkConfig.isLoggingEnabled())
    {
      Log.e(tag, category != null ? category.getName() : "error", throwable);
    }
    if (!report)
    {
      return;
    }
    // The TimeProvider is optional in the builder; without one, the device clock is used.
    long timestamp = timeProvider != null ? timeProvider.getCurrentTime() : System.currentTimeMillis();
    Map<String, Serializable> entry = new HashMap<>();
    entry.put("tag", tag);
    entry.put("category", category != null ? category.getName() : null);
    entry.put("exception", throwable != null ? throwable.getClass().getName() : null);
    entry.put("message", throwable != null ? throwable.getMessage() : null);
    entry.put("stacktrace", Log.getStackTraceString(throwable));
    entry.put("timestamp", timestamp);
    // The same timestamp serves as the entry's time and is also stored inside its payload.
    EventEntry record = new EventEntry(timestamp, entry, "sdk_error_log");
    if (started)
    {
      dataController.sendRecord(record);
    }
    else
    {
      dataController.uploadRecord(record);
    }
  }

  /**
   * The stored reports go on the controller's first tick, later ones at once.
   */
  @Override
  public void start()
  {
    // The flag is set before the controller is enabled, so a record logged in between already
    // takes the sendRecord path.
    started = true;
    dataController.setEnabled(true);
  }

  @Override
  public void flush()
  {
    // flush has no work of its own, so calling it repeatedly or after start only sets the same
    // state again.
    start();
  }

  /**
   * A failure of the pipeline itself is logged locally only.
   */
  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    // With report false, a failure of the pipeline does not create a new record in that same
    // pipeline, so a failing pipeline cannot feed itself.
    logError(TAG, ex, null, false);
  }

  /**
   * Collects the constructor's inputs. Context and config are required; timeProvider and
   * configProvider may be left unset.
   */
  public static class Builder
  {

    private Context context;
    private ConfigSnapshot config;
    private TimeProvider timeProvider;
    private ConfigProvider configProvider;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setConfig(ConfigSnapshot config)
    {
      this.config = config;
      return this;
    }

    public Builder setTimeProvider(TimeProvider timeProvider)
    {
      this.timeProvider = timeProvider;
      return this;
    }

    public Builder setConfigProvider(ConfigProvider configProvider)
    {
      this.configProvider = configProvider;
      return this;
    }

    public LoggerImpl build()
    {
      // The constructor uses both context and config straight away, so they are checked here
      // first.
      Validator.notNull(context, "Context");
      Validator.notNull(config, "Error Config");
      return new LoggerImpl(this);
    }
  }
}
