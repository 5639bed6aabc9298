// Stand-in for the IDE host (the coverage plug-in): the runner settings of a run with coverage.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunnerSettings;
import org.jdom.Element;

public class CoverageRunnerData implements RunnerSettings {
  @Override
  public void readExternal(Element element) {
  }

  @Override
  public void writeExternal(Element element) {
  }

  @Override
  public Object getData() {
    return this;
  }
}
