// Stand-in for the IDE host: the tracker of features used (for the tips of the day); nothing is recorded here.
package com.intellij.featureStatistics;

public class FeatureUsageTracker {
  private static final FeatureUsageTracker INSTANCE = new FeatureUsageTracker();

  public static FeatureUsageTracker getInstance() {
    return INSTANCE;
  }

  public void triggerFeatureUsed(String featureId) {
  }
}
