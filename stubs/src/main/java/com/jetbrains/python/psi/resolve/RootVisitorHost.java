// Stand-in for the IDE host (the Python plug-in): walks the roots of a module (here its content roots; the stand-in's
// interpreters have no library roots).
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

public class RootVisitorHost {
  public static void visitRoots(Module module, boolean skipSdk, RootVisitor visitor) {
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      if (!visitor.visitRoot(root, module, null, true)) return;
    }
  }
}
