// Stand-in for the IDE host (the Python plug-in): names are looked up in a module.
package com.jetbrains.extenstions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class ModuleBasedContextAnchor implements ContextAnchor {
  private final Module myModule;

  public ModuleBasedContextAnchor(Module module) {
    myModule = module;
  }

  @Override
  public Project getProject() {
    return myModule.getProject();
  }
}
