/*
 * Carries the outcome of one state transition: the new state as an int, whether an exit and a
 * visit may be generated, a set of metadata entries and an optional exit-detection timestamp. It
 * is built through StateUpdateResultBuilder, whose constructor takes the state so that every
 * result has one, while the other fields default to false or null. The private constructor turns a
 * null metadata set into an empty HashSet, so getMetadata never returns null.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

/**
 * The result of a state update. Holds the new state and whether an exit or a
 * visit can be generated.
 */
public class StateUpdateResult
{

  private int state;

  private boolean canGenerateExit;

  private boolean canGenerateVisit;

  private Set<MetadataEntry> metadata;

  /**
   * Null when no exit time was given; boxed so that absence can be told apart from 0.
   */
  private Long exitDetectionTimestamp;

  private StateUpdateResult(StateUpdateResultBuilder builder)
  {
    state = builder.state;
    canGenerateExit = builder.canGenerateExit;
    canGenerateVisit = builder.canGenerateVisit;
    // A fresh empty set is created per instance when none was supplied. When a set was supplied,
    // that same set object is kept, so changes the caller makes to it afterwards show up here.
    metadata =
        builder.metadata != null ? builder.metadata : new HashSet<MetadataEntry>();
    exitDetectionTimestamp = builder.exitDetectionTimestamp;
  }

  public int getState()
  {
    return state;
  }

  public boolean getCanGenerateExit()
  {
    return canGenerateExit;
  }

  public boolean getCanGenerateVisit()
  {
    return canGenerateVisit;
  }

  @NonNull
  public Set<MetadataEntry> getMetadata()
  {
    return metadata;
  }

  public Long getExitDetectionTimestamp()
  {
    return exitDetectionTimestamp;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    StateUpdateResult that = (StateUpdateResult) o;

    if (state != that.state)
    {
      return false;
    }
    if (canGenerateExit != that.canGenerateExit)
    {
      return false;
    }
    if (canGenerateVisit != that.canGenerateVisit)
    {
      return false;
    }
    // Set equality ignores order, so two results whose entries were added in different orders are
    // still equal.
    if (metadata != null ? !metadata.equals(that.metadata) : that.metadata != null)
    {
      return false;
    }
    return exitDetectionTimestamp != null ? exitDetectionTimestamp
        .equals(that.exitDetectionTimestamp) : that.exitDetectionTimestamp == null;

  }

  @Override
  public int hashCode()
  {
    int result = state;
    result = 31 * result + (canGenerateExit ? 1 : 0);
    result = 31 * result + (canGenerateVisit ? 1 : 0);
    result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
    result =
        31 * result + (exitDetectionTimestamp != null ? exitDetectionTimestamp.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    // The state is printed under the label newState.
    return "StateUpdateResult{" +
        "newState=" + state +
        ", canGenerateExit=" + canGenerateExit +
        ", canGenerateVisit=" + canGenerateVisit +
        ", metadata=" + metadata +
        ", exitDetectionTimestamp=" + exitDetectionTimestamp +
        '}';
  }

  public static class StateUpdateResultBuilder
  {

    private int state;
    private boolean canGenerateExit;
    private boolean canGenerateVisit;
    private Set<MetadataEntry> metadata;
    private Long exitDetectionTimestamp;

    /**
     * The state is the only required value, which is why it is a constructor argument and not a
     * setter.
     */
    public StateUpdateResultBuilder(int state)
    {
      this.state = state;
    }

    public StateUpdateResultBuilder setCanGenerateExit(boolean canGenerateExit)
    {
      this.canGenerateExit = canGenerateExit;
      return this;
    }

    public StateUpdateResultBuilder setCanGenerateVisit(boolean canGenerateVisit)
    {
      this.canGenerateVisit = canGenerateVisit;
      return this;
    }

    /**
     * Passing null, or never calling this, leaves the built object with an empty metadata set.
     */
    public StateUpdateResultBuilder setMetadata(Set<MetadataEntry> metadata)
    {
      this.metadata = metadata;
      return this;
    }

    public StateUpdateResultBuilder setExitDetectionTimestamp(Long exitDetectionTimestamp)
    {
      this.exitDetectionTimestamp = exitDetectionTimestamp;
      return this;
    }

    public StateUpdateResult build()
    {
      return new StateUpdateResult(this);
    }
  }
}
