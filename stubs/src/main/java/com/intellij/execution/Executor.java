// Stand-in for the IDE host: a way of running (Run, Debug, ...).
package com.intellij.execution;

public abstract class Executor {
  public abstract String getId();
}
