// Stand-in for the IDE host: a run profile tied to modules.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;

public interface ModuleRunProfile extends RunProfile {
  default Module[] getModules() {
    return Module.EMPTY_ARRAY;
  }
}
