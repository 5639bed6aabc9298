package com.jetbrains;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;

import org.jetbrains.annotations.Nullable;

/**
 * Names the nodes of the model diagrams: a module node by '#' and the module name (as
 * ERDummyModelInit.getName gives it), a model class by its qualified name.
 */
public class ERUmlVfsResolver implements DiagramVfsResolver<PyClass> {

  @Override
  @Nullable
  public String getQualifiedName(PyClass element) {
    if (element == null) {
      return null;
    }
    if (element instanceof ERDummyModelInit) {
      return element.getName();
    }
    return element.getQualifiedName();
  }

  @Override
  @Nullable
  public PyClass resolveElementByFQN(String fqn, Project project) {
    if (fqn.startsWith("#")) {
      Module module = ModuleManager.getInstance(project).findModuleByName(fqn.substring(1));
      return module == null ? null : new ERDummyModelInit(module);
    }
    return PyClassNameIndex.findClass(fqn, project);
  }
}
