// Stand-in for the IDE host: logs usage statistics events (nothing is logged here).
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;

public class FUCounterUsageLogger {
  private static final FUCounterUsageLogger INSTANCE = new FUCounterUsageLogger();

  public static FUCounterUsageLogger getInstance() {
    return INSTANCE;
  }

  public void logEvent(String groupId, String eventId, FeatureUsageData data) {
  }
}
