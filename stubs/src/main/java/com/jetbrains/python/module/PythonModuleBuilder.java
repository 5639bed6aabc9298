// Stand-in for the Python plug-in: the new-module wizard's Python module.
package com.jetbrains.python.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;

public class PythonModuleBuilder extends ModuleBuilder {
  @Override
  public String getPresentableName() {
    return "Python";
  }
}
