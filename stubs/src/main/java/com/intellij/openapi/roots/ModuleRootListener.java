// Stand-in for the IDE host: told before and after the project's roots change.
package com.intellij.openapi.roots;

import java.util.EventListener;

public interface ModuleRootListener extends EventListener {
  void beforeRootsChange(ModuleRootEvent event);

  void rootsChanged(ModuleRootEvent event);
}
