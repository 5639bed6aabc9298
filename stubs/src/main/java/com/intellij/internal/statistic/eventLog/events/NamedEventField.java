// Stand-in for the IDE host: a named field of a usage-statistics event.
package com.intellij.internal.statistic.eventLog.events;

public class NamedEventField<T> extends EventField<T> {
  private final String myName;

  public NamedEventField(String name) {
    myName = name;
  }

  @Override
  public String getName() { return myName; }
}
