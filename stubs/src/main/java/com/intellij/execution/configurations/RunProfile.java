// Stand-in for the IDE host: something that can be run.
package com.intellij.execution.configurations;

public interface RunProfile {
  String getName();
}
