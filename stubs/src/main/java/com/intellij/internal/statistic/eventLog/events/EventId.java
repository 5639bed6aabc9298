// Stand-in for the IDE host: a usage-statistics event without fields. The host sends no statistics: log does nothing.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.openapi.project.Project;

public class EventId {
  private final EventLogGroup myGroup;
  private final String myEventId;

  public EventId(EventLogGroup group, String eventId) {
    myGroup = group;
    myEventId = eventId;
  }

  public String getEventId() { return myEventId; }

  public void log(Project project) {
  }
}
