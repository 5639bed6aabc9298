// Stand-in for the IDE host: a way to run a configuration (run, debug...).
package com.intellij.execution;

public interface Executor {
  String getId();
}
