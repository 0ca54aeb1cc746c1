package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.ApiErrorHandler;
import com.nornera.android.core.network.CommunicationException;

public class EngageTagRules
{

  /**
   * Only requests with the tag "engage" will be processed on this rule
   */
  public static final ApiErrorHandler engageRule = new ApiErrorHandler()
  {
    @Override
    public boolean handles(String tag)
    {
      // Tag must not be null, since equals is called on it. The comparison is case-sensitive.
      return tag.equals("engage");
    }

    @Override
    public void handle(String url) throws CommunicationException
    {
      // Don't validate
    }
  };

}
