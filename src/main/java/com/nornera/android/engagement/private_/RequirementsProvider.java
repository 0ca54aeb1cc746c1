/*
 * Source of the current requirement list that diagnostics polls and compares.
 */
package com.nornera.android.engagement.private_;

import java.util.List;

public interface RequirementsProvider {
  List<Requirement> getRequirements();
}
