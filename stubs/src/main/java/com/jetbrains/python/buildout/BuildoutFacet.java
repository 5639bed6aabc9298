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

  public Object getConfiguration() {
    return null;
  }

  public void updatePaths() {
  }

  public void patchCommandLineForBuildout(com.intellij.execution.configurations.GeneralCommandLine commandLine) {
  }

  public static void attachLibrary(Module module) {
  }

  public static java.io.File findScript(BuildoutFacet facet, String name, com.intellij.openapi.vfs.VirtualFile baseDir) {
    return null;
  }

  /** The folders buildout puts on the Python path. */
  public java.util.List<String> getAdditionalPythonPath() {
    return new java.util.ArrayList<>();
  }

  /** A Python statement that puts the folders first on sys.path. */
  public String getPathPrependStatement(java.util.List<String> paths) {
    return null;
  }
}
