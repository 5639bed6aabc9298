// Stand-in for the IDE host: an int field of a usage-statistics event whose values are rounded when logged.
package com.intellij.internal.statistic.eventLog.events;

public class RoundedIntEventField extends EventField<Integer> {
  private final String myName;

  public RoundedIntEventField(String name) {
    myName = name;
  }

  @Override
  public String getName() { return myName; }
}
