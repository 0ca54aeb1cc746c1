package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.TagRule;
import com.nornera.android.core.network.TagRules;

public class EngageTagRules extends TagRules
{

  /**
   * Only requests with the tag "engage" will be processed on this rule
   */
  public static final TagRule engageRule = new TagRule()
  {
    @Override
    public boolean matches(String tag)
    {
      // Tag must not be null, since equals is called on it. The comparison is case-sensitive.
      return tag.equals("engage");
    }

    @Override
    public void validate(String url) throws CommunicationException
    {
      // Don't validate
    }
  };

}
