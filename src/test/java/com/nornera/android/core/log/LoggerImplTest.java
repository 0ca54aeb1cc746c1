package com.nornera.android.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.SdkStage;
import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.ErrorEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import stubs.Received;

/**
 * Error reports go to the error endpoint (ErrorEndpoints) of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerImplTest
{

  static final String HOST = "sdk-errors.vendor.example";

  private LoggerImpl logger;

  @Before
  public void setUp() throws Exception
  {
    // Stages are process-wide; a test of an SDK without credentials may have disabled this one.
    Field enabled = SdkStage.class.getDeclaredField("enabled");
    enabled.setAccessible(true);
    enabled.set(SdkConfig.LogLevels.mainStage, true);

    Application app = RuntimeEnvironment.getApplication();
    ConfigSnapshot config = new ConfigSnapshot();
    config.setService(ErrorEndpoints.defaultEndpoint());
    logger = new LoggerImpl.Builder().setContext(app).setConfig(config).build();
    logger.setExtra("app_id", "core-test");
    // What the SDK's error-upload stage does.
    SdkConfig.LogLevels.errorUploadStage.initialize(app, null);
  }

  @After
  public void tearDown()
  {
    Received.clearSettings();
  }

  @Test
  public void reportedErrorsAreSentOnceStarted() throws Exception
  {
    long since = Received.mark();
    logger.logError("Tag", new IllegalStateException("boom"), SdkConfig.LogLevels.ERROR);
    logger.logError("Tag", new IllegalStateException("local only"), SdkConfig.LogLevels.ERROR, false);
    Thread.sleep(300);
    assertTrue("held until start", Received.list(HOST, "/v1", since).isEmpty());

    logger.start();

    JSONObject body = new JSONObject(Received.await(HOST, "/v1", since).body);
    assertEquals("core-test", body.getJSONObject("general_data").getString("app_id"));
    JSONArray errors = body.getJSONArray("errors");
    assertEquals(1, errors.length());
    assertEquals("boom", errors.getJSONObject(0).getString("message"));
    assertEquals("Core - Error", errors.getJSONObject(0).getString("category"));
  }

  @Test
  public void reportsRefusedByTheServerAreSentAgainOnNextFlush() throws Exception
  {
    Received.setting("status." + HOST + "/v1", "500");
    long since = Received.mark();
    logger.start();
    logger.logError("Tag", new IllegalArgumentException("retry me"), SdkConfig.LogLevels.ERROR);
    Received.await(HOST, "/v1", since);

    Received.clearSettings();
    logger.flush();
    List<Received.Request> got = Received.await(HOST, "/v1", since, 2, 10000);
    assertTrue(got.get(1).body.contains("retry me"));
    assertFalse(got.get(1).body.contains("boom"));
  }
}
