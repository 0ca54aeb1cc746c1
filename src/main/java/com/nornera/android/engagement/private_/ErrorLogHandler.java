/*
 * Forwards signing errors to a Logger, tagged with a fixed tag and stage given at construction.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.SignErrorListener;

/**
 * The class responsible for logging errors of a stage with a tag
 */
public class ErrorLogHandler implements SignErrorListener
{
  private Logger logger;
  private EngageStages.EngageStage stage;
  private String tag;

  public ErrorLogHandler(Logger logger, EngageStages.EngageStage stage, String tag)
  {
    this.logger = logger;
    this.stage = stage;
    this.tag = tag;
  }

  @Override
  public void onError(Throwable e)
  {
    // Without a logger the error is dropped silently.
    if (logger != null)
    {
      // This uses the four-argument logError overload with false, unlike the stage handlers, which
      // use three arguments.
      logger.logError(tag, e, stage, false);
    }
  }
}
