/*
 * An empty message type. DetectionModule's listener for it expects the SettingsChangedEvent
 * subtype.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

public class VisitsModeEvent implements LocationMessage {}
