// Stand-in for the IDE host: the data of a usage statistics event (nothing is sent here).
package com.intellij.internal.statistic.eventLog;

import com.intellij.openapi.project.Project;

public class FeatureUsageData {
  public FeatureUsageData addProject(Project project) {
    return this;
  }
}
