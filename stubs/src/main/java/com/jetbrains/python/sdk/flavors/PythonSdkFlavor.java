// Stand-in for the IDE host (the Python plug-in): the kind of an interpreter; sets up its module search path.
package com.jetbrains.python.sdk.flavors;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class PythonSdkFlavor {
  /** Adds the folders in front of PYTHONPATH (the parent's, when passParentEnvs). */
  public static void initPythonPath(Map<String, String> envs, boolean passParentEnvs, Collection<String> pythonPathList) {
    List<String> path = new ArrayList<>(pythonPathList);
    String old = envs.containsKey("PYTHONPATH") ? envs.get("PYTHONPATH") : passParentEnvs ? System.getenv("PYTHONPATH") : null;
    if (old != null && !old.isEmpty()) path.add(old);
    envs.put("PYTHONPATH", String.join(File.pathSeparator, path));
  }

  public Collection<String> getExtraDebugOptions() {
    return List.of();
  }

  /** The flavor of the SDK's interpreter (none is known here). */
  public static PythonSdkFlavor getFlavor(com.intellij.openapi.projectRoots.Sdk sdk) {
    return null;
  }

  /** The Python version the SDK's interpreter runs (not asked here). */
  public com.jetbrains.python.psi.LanguageLevel getLanguageLevel(com.intellij.openapi.projectRoots.Sdk sdk) {
    return null;
  }
}
