package com.nornera.android.core.log;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.SdkStage;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.Endpoint;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.util.TaskExecutor;
import com.nornera.android.core.util.Validator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps error reports in memory and posts them as JSON to the endpoint of its config
 * (ErrorEndpoints by default). Reports are sent once start() was called, while the core main
 * stage is enabled, after the core error-upload stage has run and unless the SDK is opted out.
 */
public class LoggerImpl implements Logger
{

  private static final String TAG = LogTags.getTag(LoggerImpl.class);

  static final int MAX_PENDING_REPORTS = 50;

  private static final int TIMEOUT_MS = 15000;

  private final Context context;
  private final ConfigSnapshot config;
  private final TimeProvider timeProvider;
  private final ConfigProvider configProvider;
  private final Map<String, Serializable> extras = new HashMap<>();
  private final List<JSONObject> pending = new ArrayList<>();
  private final TaskExecutor worker;
  private volatile boolean started = false;

  private LoggerImpl(Builder builder)
  {
    context = builder.context;
    config = builder.config;
    timeProvider = builder.timeProvider;
    configProvider = builder.configProvider;
    worker = new TaskExecutor("NorneRa Logger");
    worker.start();
  }

  public void setExtra(String key, Serializable value)
  {
    synchronized (extras)
    {
      extras.put(key, value);
    }
  }

  @Override
  public void logError(String tag, Throwable throwable, SdkStage<?> category)
  {
    logError(tag, throwable, category, true);
  }

  @Override
  public void logError(String tag, Throwable throwable, SdkStage<?> category, boolean report)
  {
    if (SdkConfig.isLoggingEnabled())
    {
      Log.e(tag, category != null ? category.getName() : "error", throwable);
    }
    if (!report)
    {
      return;
    }
    try
    {
      JSONObject entry = new JSONObject();
      entry.put("tag", tag);
      entry.put("category", category != null ? category.getName() : null);
      entry.put("exception", throwable != null ? throwable.getClass().getName() : null);
      entry.put("message", throwable != null ? throwable.getMessage() : null);
      entry.put("stacktrace", Log.getStackTraceString(throwable));
      entry.put("timestamp", timeProvider != null ? timeProvider.getCurrentTime() : System.currentTimeMillis());
      synchronized (pending)
      {
        // The oldest report makes room when the queue is full.
        if (pending.size() >= MAX_PENDING_REPORTS)
        {
          pending.remove(0);
        }
        pending.add(entry);
      }
    }
    catch (JSONException e)
    {
      Log.w(TAG, "Could not build the error report", e);
    }
    flush();
  }

  @Override
  public void start()
  {
    started = true;
    flush();
  }

  @Override
  public void flush()
  {
    if (!canSend())
    {
      return;
    }
    worker.execute(new Runnable()
    {
      @Override
      public void run()
      {
        sendPending();
      }
    });
  }

  boolean canSend()
  {
    return started
        && SdkConfig.LogLevels.mainStage.isEnabled()
        && SdkConfig.LogLevels.errorUploadStage.isInitialized()
        && (configProvider == null || !configProvider.isSdkOptedOut());
  }

  private void sendPending()
  {
    List<JSONObject> reports;
    synchronized (pending)
    {
      if (pending.isEmpty())
      {
        return;
      }
      reports = new ArrayList<>(pending);
      pending.clear();
    }
    try
    {
      post(buildBody(reports));
    }
    catch (IOException | JSONException e)
    {
      // Kept for the next flush.
      synchronized (pending)
      {
        pending.addAll(0, reports);
        while (pending.size() > MAX_PENDING_REPORTS)
        {
          pending.remove(0);
        }
      }
      if (SdkConfig.isLoggingEnabled())
      {
        Log.w(TAG, "Error reports not sent", e);
      }
    }
  }

  private String buildBody(List<JSONObject> reports) throws JSONException
  {
    JSONObject body = new JSONObject();
    JSONObject general = new JSONObject();
    synchronized (extras)
    {
      for (Map.Entry<String, Serializable> extra : extras.entrySet())
      {
        general.put(extra.getKey(), extra.getValue());
      }
    }
    general.put("sdk_version", SdkConfig.SDK_VERSION);
    general.put("app_package", context.getPackageName());
    general.put("os_version", Build.VERSION.RELEASE);
    general.put("model", Build.MODEL);
    body.put("general_data", general);
    body.put("errors", new JSONArray(reports));
    return body.toString();
  }

  private void post(String body) throws IOException
  {
    Endpoint endpoint = config.getService();
    HttpURLConnection connection = (HttpURLConnection) new URL(endpoint.getUrl()).openConnection();
    try
    {
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      OutputStream out = connection.getOutputStream();
      try
      {
        out.write(body.getBytes("UTF-8"));
      }
      finally
      {
        out.close();
      }
      int code = connection.getResponseCode();
      if (code < 200 || code >= 300)
      {
        throw new IOException("Error endpoint answered " + code);
      }
    }
    finally
    {
      connection.disconnect();
    }
  }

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
      Validator.notNull(context, "Context");
      Validator.notNull(config, "Error Config");
      return new LoggerImpl(this);
    }
  }
}
