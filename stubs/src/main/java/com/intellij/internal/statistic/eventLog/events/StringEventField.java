// Stand-in for the IDE host: a string field of a usage-statistics event, with its allowed values.
package com.intellij.internal.statistic.eventLog.events;

import java.util.List;

public class StringEventField extends EventField<String> {
  private final String myName;
  private final List<String> myAllowedValues;

  public StringEventField(String name, List<String> allowedValues) {
    myName = name;
    myAllowedValues = allowedValues;
  }

  @Override
  public String getName() { return myName; }

  public List<String> getAllowedValues() { return myAllowedValues; }
}
