// Stand-in for the IDE host: a long field of a usage-statistics event.
package com.intellij.internal.statistic.eventLog.events;

public class LongEventField extends EventField<Long> {
  private final String myName;

  public LongEventField(String name) {
    myName = name;
  }

  @Override
  public String getName() { return myName; }
}
