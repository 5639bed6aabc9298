// Stand-in for the IDE host (the Python plug-in): the Python module type.
package com.jetbrains.python;

import com.intellij.openapi.module.ModuleType;

public class PythonModuleTypeBase<T> extends ModuleType<T> {
  private static final PythonModuleTypeBase<?> INSTANCE = new PythonModuleTypeBase<>();

  private PythonModuleTypeBase() {
    super("PYTHON_MODULE");
  }

  public static PythonModuleTypeBase<?> getInstance() {
    return INSTANCE;
  }
}
