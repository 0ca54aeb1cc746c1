/*
 * Public view of a remote message: the constructor copies id, content, actions and trackers from
 * another RemoteMessage, and the getters read title, text and icon URL from the content and the
 * first main action.
 */
package com.nornera.android.engagement;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.engagement.private_.RemoteMessage;

@ApiAccess
public class PushMessage extends RemoteMessage
{
    PushMessage( RemoteMessage message )
    {
        super (message.getId(), message.getContent(), message.getActions(), message.getTrackers());
    }

    public String getTitle()
    {
        return super.getContent().getTitle();
    }

    public String getMessage()
    {
        return super.getContent().getMessage();
    }

    public String getIconUrl()
    {
        return super.getContent().getIconUrl();
    }

    public String getMainAction()
    {
        return super.getActions().getMainAction().get(0);
    }
}
