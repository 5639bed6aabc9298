// Stand-in for the IDE host: a runner's own settings of a configuration.
package com.intellij.execution.configurations;

import org.jdom.Element;

public interface RunnerSettings {
  void readExternal(Element element);

  void writeExternal(Element element);

  /** The older form: the runner's data of these settings (a coverage run's CoverageRunnerData, ...), else null. */
  default Object getData() {
    return null;
  }
}
