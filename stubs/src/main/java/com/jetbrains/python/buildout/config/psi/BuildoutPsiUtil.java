// Stand-in for the IDE host (the Python plug-in): helpers over buildout.cfg.
package com.jetbrains.python.buildout.config.psi;

import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgFile;
import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgSection;

public class BuildoutPsiUtil {
  public static BuildoutCfgSection getDjangoSection(BuildoutCfgFile file) {
    return null;
  }
}
