// Stand-in for the IDE host: a change of the project's roots.
package com.intellij.openapi.roots;

import java.util.EventObject;

public class ModuleRootEvent extends EventObject {
  public ModuleRootEvent(Object source) {
    super(source);
  }
}
