/*
 * A message type with no fields, for signals that carry no data.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

public class EmptyEvent implements LocationMessage {}
