// Stand-in for the IDE host (the Python plug-in): the buildout facet (none here).
package com.jetbrains.python.buildout;

import com.intellij.openapi.module.Module;
import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgFile;

public class BuildoutFacet {
  public static BuildoutFacet getInstance(Module module) {
    return null;
  }

  public BuildoutCfgFile getConfigPsiFile() {
    return null;
  }
}
