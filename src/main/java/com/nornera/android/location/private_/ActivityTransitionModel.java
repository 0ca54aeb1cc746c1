/*
 * Carries one activity transition as two integer codes. They can be filled from JSON through the
 * JsonModel base, or copied from an ActivityTransitionInfo, and can be turned back into a new
 * ActivityTransitionInfo. The JsonField names "activity_type" and "transition_type" are the keys
 * for the two fields. The integers pass through without any range check in either direction.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONObject;

public class ActivityTransitionModel
    extends JsonModel
{

  //-----------------------------------------------------------------------------------------------------------------------------------
  /* - Members ---------------------------------------------------------------------------------------------------------------------- */
  //-----------------------------------------------------------------------------------------------------------------------------------

  @JsonModel.JsonField(name = "activity_type")
  private int activityType;

  @JsonModel.JsonField(name = "transition_type")
  private int transitionType;

  //-----------------------------------------------------------------------------------------------------------------------------------
  /* - Constructors ----------------------------------------------------------------------------------------------------------------- */
  //-----------------------------------------------------------------------------------------------------------------------------------

  public ActivityTransitionModel()
  {
    super();
  }

  /**
   * Runs the no-argument constructor first, so JsonModel's setup is done before parseFromJSON
   * fills the annotated fields. A parse failure surfaces as SerializationException, and no object
   * is returned.
   */
  public ActivityTransitionModel(@NonNull JSONObject json) throws SerializationException
  {
    this();
    parseFromJSON(json);
  }

  /**
   * Copies both codes once, so later changes to the passed transition are not seen; a null
   * argument throws NullPointerException.
   */
  public ActivityTransitionModel(@NonNull ActivityTransitionInfo transition)
  {
    activityType = transition.getActivityType();
    transitionType = transition.getTransitionType();
  }

  //-----------------------------------------------------------------------------------------------------------------------------------
  /* - Getters & Setters ------------------------------------------------------------------------------------------------------------ */
  //-----------------------------------------------------------------------------------------------------------------------------------

  public ActivityTransitionInfo toActivityTransition()
  {
    // Builds a fresh ActivityTransitionInfo on each call, so callers never share an instance with
    // this model.
    return new ActivityTransitionInfo(activityType, transitionType);
  }


}
