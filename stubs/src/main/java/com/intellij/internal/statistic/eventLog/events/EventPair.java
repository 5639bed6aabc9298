// Stand-in for the IDE host: a field of a usage-statistics event with its value.
package com.intellij.internal.statistic.eventLog.events;

public class EventPair<T> {
  private final EventField<T> myField;
  private final T myData;

  public EventPair(EventField<T> field, T data) {
    myField = field;
    myData = data;
  }

  public EventField<T> getField() { return myField; }

  public T getData() { return myData; }
}
