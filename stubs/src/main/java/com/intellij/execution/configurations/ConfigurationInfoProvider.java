// Stand-in for the IDE host: tells a runner which configuration its settings are for.
package com.intellij.execution.configurations;

public interface ConfigurationInfoProvider {
  RunProfile getConfiguration();
}
