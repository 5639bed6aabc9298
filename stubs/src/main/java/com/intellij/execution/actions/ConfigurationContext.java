// Stand-in for the IDE host: the context (selection) a run configuration is made in.
package com.intellij.execution.actions;

import com.intellij.execution.Location;

public class ConfigurationContext {
  private final Location<?> myLocation;

  public ConfigurationContext(Location<?> location) {
    myLocation = location;
  }

  public Location<?> getLocation() {
    return myLocation;
  }
}
