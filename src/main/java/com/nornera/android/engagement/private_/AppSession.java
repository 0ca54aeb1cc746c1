/*
 * Generates one random UUID string when the class is first loaded, and keeps it for the rest of
 * the process.
 */
package com.nornera.android.engagement.private_;

import java.util.UUID;

/**
 * Identifies the current app session: one random id per process, sent with every analytics event.
 */
public final class AppSession
{
  public static final String sessionId = UUID.randomUUID().toString();

  private AppSession()
  {
  }
}
