/*
 * Describes a received message: an id, display content, the main action list and three lists of
 * tracking URLs. The outer constructor passes each required part to Validator.notNull, reaching
 * into Content's fields and the Actions and Trackers getters. Content can be made only through
 * ContentBuilder, which checks its three required strings itself; Actions and Trackers take their
 * lists as given. All four classes implement Serializable, so the message can be written with Java
 * serialization provided the lists passed in are serializable too.
 */
package com.nornera.android.engagement.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class RemoteMessage implements Serializable
{
  private final String id;
  private final Content content;
  private final Actions actions;
  private final Trackers trackers;

  public RemoteMessage(@NonNull String id, @NonNull Content content, @NonNull Actions actions, @NonNull Trackers trackers)
  {
    // imageUrl is the one content value not checked here, so it may be null. Lists are checked for
    // null only, so empty action or tracker lists pass.
    Validator.notNull(id, "Id");
    Validator.notNull(content, "Content");
    Validator.notNull(content.title, "Content title");
    Validator.notNull(content.message, "Content message");
    Validator.notNull(content.iconUrl, "Content icon");
    Validator.notNull(actions, "Actions");
    Validator.notNull(actions.getMainAction(), "Actions");
    Validator.notNull(trackers, "Trackers");
    Validator.notNull(trackers.getEngagedUrls(), "Engaged Urls");
    Validator.notNull(trackers.getImpressionUrls(), "Impression Urls");
    Validator.notNull(trackers.getReceivedUrls(), "Received Urls");
    this.id = id;
    this.content = content;
    this.actions = actions;
    this.trackers = trackers;
  }

  public String getId()
  {
    return id;
  }

  public Content getContent()
  {
    return content;
  }

  public Actions getActions()
  {
    return actions;
  }

  public Trackers getTrackers()
  {
    return trackers;
  }

  @Override
  public String toString()
  {
    return "RemoteMessage{" +
        "content=" + content +
        ", actions=" + actions +
        ", trackers=" + trackers +
        '}';
  }

  /**
   * Holds the received, impression and engaged URL lists in constructor order; the getters return
   * the same list objects that were passed in.
   */
  public static class Trackers implements Serializable
  {
    private final List<String> receivedUrls;
    private final List<String> impressionUrls;
    private final List<String> engagedUrls;

    public Trackers(List<String> receivedUrls, List<String> impressionUrls, List<String> engagedUrls)
    {
      Collections.unmodifiableList(receivedUrls);
      Collections.unmodifiableList(impressionUrls);
      Collections.unmodifiableList(engagedUrls);
      this.receivedUrls = receivedUrls;
      this.impressionUrls = impressionUrls;
      this.engagedUrls = engagedUrls;
    }

    public List<String> getReceivedUrls()
    {
      return receivedUrls;
    }

    public List<String> getImpressionUrls()
    {
      return impressionUrls;
    }

    public List<String> getEngagedUrls()
    {
      return engagedUrls;
    }

    @Override
    public String toString()
    {
      return "Trackers{" +
          "receivedUrls=" + receivedUrls +
          ", impressionUrl=" + impressionUrls +
          ", engagedUrls=" + engagedUrls +
          '}';
    }
  }

  public static class Actions implements Serializable
  {

    /**
     * Wraps the main action list; RemoteMessage's constructor is where a null list is checked.
     */
    public Actions(List<String> mainAction)
    {
      Collections.unmodifiableList(mainAction);
      this.mainAction = mainAction;
    }

    public List<String> getMainAction()
    {
      return mainAction;
    }

    public List<String> mainAction;

    @Override
    public String toString()
    {
      return "Actions{" +
          "mainAction=" + mainAction +
          '}';
    }
  }

  public static class Content implements Serializable
  {
    private final String title;
    private final String message;
    private final String iconUrl;
    private final String imageUrl;

    /**
     * Private, so Content is created only by ContentBuilder.build after its checks.
     */
    private Content(ContentBuilder builder)
    {
      this.title = builder.title;
      this.message = builder.message;
      this.iconUrl = builder.iconUrl;
      this.imageUrl = builder.imageUrl;
    }

    public String getTitle()
    {
      return title;
    }

    public String getMessage()
    {
      return message;
    }

    public String getIconUrl()
    {
      return iconUrl;
    }

    public String getImageUrl()
    {
      return imageUrl;
    }

    @Override
    public String toString()
    {
      return "Content{" +
          "title='" + title + '\'' +
          ", message='" + message + '\'' +
          ", iconUrl='" + iconUrl + '\'' +
          ", imageUrl='" + imageUrl + '\'' +
          '}';
    }

    /**
     * Chainable: each setter stores its value and returns this. A builder can be reused, and each
     * build creates a new Content from its current values.
     */
    public static class ContentBuilder
    {
      private String title;
      private String message;
      private String iconUrl;
      private String imageUrl;

      public ContentBuilder setTitle(String title)
      {
        this.title = title;
        return this;
      }

      public ContentBuilder setMessage(String message)
      {
        this.message = message;
        return this;
      }

      public ContentBuilder setIconUrl(String iconUrl)
      {
        this.iconUrl = iconUrl;
        return this;
      }

      public ContentBuilder setImageUrl(String imageUrl)
      {
        this.imageUrl = imageUrl;
        return this;
      }

      /**
       * title, message and iconUrl go through Validator.notNullNorEmpty; imageUrl is optional and
       * stays null if never set.
       */
      public Content build()
      {
        Validator.notNullNorEmpty(title, "Title");
        Validator.notNullNorEmpty(message, "Message");
        Validator.notNullNorEmpty(iconUrl, "Icon Url");
        return new Content(this);
      }
    }

  }
}
