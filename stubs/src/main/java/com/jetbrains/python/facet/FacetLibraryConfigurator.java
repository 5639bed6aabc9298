// Stand-in for the Python plug-in: attaching a facet's library (paths) to a module.
package com.jetbrains.python.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;

import java.util.List;

public class FacetLibraryConfigurator {
  public static void attachPythonLibrary(Module module, ModifiableRootModel rootModel, String libraryName, List<String> paths) {
  }

  public static void detachPythonLibrary(Module module, String libraryName) {
  }
}
