// Stand-in for the IDE host: a collector of counted usage-statistics events (extension statistics.counterUsagesCollector).
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.eventLog.EventLogGroup;

public abstract class CounterUsagesCollector {
  public abstract EventLogGroup getGroup();
}
