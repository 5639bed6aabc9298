// Stand-in for the IDE host (the Python plug-in): entry to Python name resolution.
package com.jetbrains.python.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.resolve.QualifiedNameResolveContext;
import com.jetbrains.python.psi.resolve.QualifiedNameResolver;

/**
 * Resolves nothing: findClass and the resolver's firstResult always give null, unlike the plug-in.
 */
public class PyPsiFacade {
  public static PyPsiFacade getInstance(Project project) {
    return project.getService(PyPsiFacade.class);
  }

  public QualifiedNameResolver qualifiedNameResolver(QualifiedName name) {
    return new QualifiedNameResolver() {
      @Override public QualifiedNameResolver withContext(QualifiedNameResolveContext context) { return this; }
      @Override public QualifiedNameResolver withPlainDirectories() { return this; }
      @Override public PsiElement firstResult() { return null; }
    };
  }

  public PyClass findClass(String qualifiedName) {
    return null;
  }

  public com.jetbrains.python.psi.types.PyClassType createClassType(PyClass pyClass, boolean isDefinition) {
    return new com.jetbrains.python.psi.types.PyClassTypeImpl(pyClass, isDefinition);
  }
}
