// Stand-in for the IDE host (the Gherkin support of the Python plug-in): the BDD frameworks known for a module and the one
// preferred there (no frameworks are registered with the stand-in).
package com.jetbrains.python.gherkin.api;

import com.intellij.openapi.module.Module;
import com.jetbrains.python.gherkin.PyBDDFramework;

import java.util.ArrayList;
import java.util.List;

public class PyGherkinApi {
  private final Module myModule;

  public PyGherkinApi(Module module) {
    myModule = module;
  }

  public List<PyBDDFramework> getAllFrameworks() {
    return new ArrayList<>();
  }

  public PyBDDFramework findFrameworkByName(String name) {
    for (PyBDDFramework framework : getAllFrameworks()) if (framework.getFrameworkName().equals(name)) return framework;
    return null;
  }

  public PyBDDFramework getPreferedFramework() {
    return null;
  }

  public void setPreferedFramework(PyBDDFramework framework) {
  }

  public boolean isInstalledFramework(PyBDDFramework framework) {
    return false;
  }
}
