// Stand-in for the IDE host: a usage-statistics event with one field. The host sends no statistics: log does nothing.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.openapi.project.Project;

public class EventId1<T> {
  private final EventLogGroup myGroup;
  private final String myEventId;
  private final EventField<T> myField;

  public EventId1(EventLogGroup group, String eventId, EventField<T> field) {
    myGroup = group;
    myEventId = eventId;
    myField = field;
  }

  public String getEventId() { return myEventId; }

  public void log(Project project, T value) {
  }
}
