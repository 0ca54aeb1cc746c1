/*
 * Holds static constants and one mutable switch: logEnabled. Logging is off until
 * setLogEnabled(true) is called. LogLevels creates each stage once as a static field. Four of them
 * are built with mainStage as their second argument, while ERROR and mainStage take only a name.
 */
package com.nornera.android.core;

/**
 * SDK-wide settings: the version, the logging switch and the core stages that gate error upload.
 */
public final class SdkConfig
{

  public static final String SDK_VERSION = "4.3.16";

  /**
   * Volatile, so a change made on one thread is seen by readers on other threads.
   */
  private static volatile boolean logEnabled = false;

  private SdkConfig()
  {
  }

  public static boolean isLoggingEnabled()
  {
    return logEnabled;
  }

  public static void setLogEnabled(boolean enabled)
  {
    logEnabled = enabled;
  }

  /**
   * The core stages. Each is also a Logger category. Error reports are sent only while mainStage
   * is enabled (an SDK without credentials disables it) and once errorUploadStage has run.
   */
  public static final class LogLevels
  {

    /**
     * The general error category.
     */
    public static final SdkStage<Object> ERROR = new SdkStage<Object>("Core - Error") { };

    public static final SdkStage<Object> mainStage = new SdkStage<Object>("Core - Main") { };

    /**
     * Built with mainStage as its second argument, like the sdk, early and late stages below.
     */
    public static final SdkStage<Object> errorUploadStage = new SdkStage<Object>("Core - Error Upload", mainStage) { };

    public static final SdkStage<Object> sdkStage = new SdkStage<Object>("Core - Sdk", mainStage) { };

    public static final SdkStage<Object> earlyStage = new SdkStage<Object>("Core - Early", mainStage) { };

    public static final SdkStage<Object> lateStage = new SdkStage<Object>("Core - Late", mainStage) { };

    private LogLevels()
    {
    }
  }
}
