// Stand-in for the IDE host (the Python plug-in): visits the roots a module's imports resolve in.
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

public interface RootVisitor {
  /** False stops the visit. */
  boolean visitRoot(VirtualFile root, Module module, Sdk sdk, boolean isModuleSource);
}
