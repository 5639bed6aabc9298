// Stand-in for the IDE host: the stored options of a run configuration that runs in a module.
package com.intellij.execution.configurations;

import com.intellij.openapi.components.BaseState;

public class ModuleBasedConfigurationOptions extends BaseState {
  private String myModule;

  /** The name of the module the configuration runs in. */
  public String getModule() {
    return myModule;
  }

  public void setModule(String module) {
    myModule = module;
  }
}
