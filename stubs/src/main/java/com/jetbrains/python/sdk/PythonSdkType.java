// Stand-in for the IDE host (the Python plug-in): the Python interpreter of a module (the one named by -Dpython.interpreter, else python3).
package com.jetbrains.python.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

public class PythonSdkType {
  public static Sdk findPythonSdk(Module module) {
    String home = System.getProperty("python.interpreter", "python3");
    return new Sdk() {
      @Override public String getName() { return "Python (" + home + ")"; }
      @Override public String getHomePath() { return home; }
      @Override public String toString() { return getName(); }
    };
  }
}
