// Stand-in for the IDE host: a usage-statistics event with three fields. The host sends no statistics: log does nothing.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.EventLogGroup;

public class EventId3<T1, T2, T3> {
  private final EventLogGroup myGroup;
  private final String myEventId;

  public EventId3(EventLogGroup group, String eventId, EventField<T1> field1, EventField<T2> field2, EventField<T3> field3) {
    myGroup = group;
    myEventId = eventId;
  }

  public String getEventId() { return myEventId; }

  public void log(T1 value1, T2 value2, T3 value3) {
  }
}
