// Stand-in for the IDE host: a group of usage-statistics events. The host sends no statistics: logged events go nowhere.
package com.intellij.internal.statistic.eventLog;

import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;

public class EventLogGroup {
  private final String myId;
  private final int myVersion;

  public EventLogGroup(String id, int version) {
    myId = id;
    myVersion = version;
  }

  public String getId() { return myId; }

  public int getVersion() { return myVersion; }

  public com.intellij.internal.statistic.eventLog.events.EventId registerEvent(String eventId) {
    return new com.intellij.internal.statistic.eventLog.events.EventId(this, eventId);
  }

  /**
   * Unlike the platform's EventLogGroup, which adds each registered event to the group's list of
   * events, this stub keeps no list and only builds the event.
   */
  public <T> EventId1<T> registerEvent(String eventId, EventField<T> field) {
    return new EventId1<>(this, eventId, field);
  }

  public VarargEventId registerVarargEvent(String eventId, EventField<?>... fields) {
    return new VarargEventId(this, eventId, fields);
  }

  public <T1, T2, T3> com.intellij.internal.statistic.eventLog.events.EventId3<T1, T2, T3> registerEvent(String eventId,
      EventField<T1> field1, EventField<T2> field2, EventField<T3> field3) {
    return new com.intellij.internal.statistic.eventLog.events.EventId3<>(this, eventId, field1, field2, field3);
  }
}
