// Stand-in for the IDE host: a field of a usage-statistics event.
package com.intellij.internal.statistic.eventLog.events;

public abstract class EventField<T> {
  public abstract String getName();

  public EventPair<T> with(T data) {
    return new EventPair<>(this, data);
  }
}
