// Stand-in for the IDE host: a usage-statistics event with any number of fields. The host sends no statistics: log does nothing.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.openapi.project.Project;

public class VarargEventId {
  private final EventLogGroup myGroup;
  private final String myEventId;
  private final EventField<?>[] myFields;

  public VarargEventId(EventLogGroup group, String eventId, EventField<?>... fields) {
    myGroup = group;
    myEventId = eventId;
    myFields = fields;
  }

  public String getEventId() { return myEventId; }

  public void log(Project project, EventPair<?>... pairs) {
  }
}
