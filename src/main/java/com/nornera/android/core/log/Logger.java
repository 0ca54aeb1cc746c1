package com.nornera.android.core.log;

import com.nornera.android.core.SdkStage;

/**
 * Logs the SDK's errors and reports them to the error endpoint. The category is the stage the
 * error belongs to (or a general category such as SdkConfig.LogLevels.ERROR).
 */
public interface Logger
{

  /**
   * Logs the error and reports it.
   */
  void logError(String tag, Throwable throwable, SdkStage<?> category);

  /**
   * @param report false logs the error locally only
   */
  void logError(String tag, Throwable throwable, SdkStage<?> category, boolean report);

  /**
   * Allows sending reports; pending ones are sent.
   */
  void start();

  /**
   * Allows sending reports, as start() does.
   */
  void flush();
}
