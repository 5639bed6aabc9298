// Stand-in for the IDE host (the Python plug-in): the type of a class or of its instances, with data attached by providers.
package com.jetbrains.python.psi.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;

public class PyClassTypeImpl extends UserDataHolderBase implements PyClassType {
  /** Completion context key: offer methods without call parentheses. */
  public static final Key<Boolean> CTX_SUPPRESS_PARENTHESES = Key.create("Completion.suppressParentheses");
  protected final PyClass myClass;
  private final boolean myIsDefinition;

  public PyClassTypeImpl(PyClass source, boolean isDefinition) {
    myClass = source;
    myIsDefinition = isDefinition;
  }

  /** The type of the class of that qualified name, when the class is found. */
  public static PyClassTypeImpl createTypeByQName(Project project, String classQualifiedName, boolean isDefinition) {
    PyClass pyClass = PyClassNameIndex.findClass(classQualifiedName, project);
    return pyClass == null ? null : new PyClassTypeImpl(pyClass, isDefinition);
  }

  /** The same, the class looked up in the anchor's project. */
  public static PyClassTypeImpl createTypeByQName(com.intellij.psi.PsiElement anchor, String classQualifiedName, boolean isDefinition) {
    return createTypeByQName(anchor.getProject(), classQualifiedName, isDefinition);
  }

  @Override public PyClass getPyClass() { return myClass; }
  @Override public boolean isDefinition() { return myIsDefinition; }
  @Override public String getName() { return myClass.getName(); }

  public <T> PyClassTypeImpl withUserData(Key<T> key, T value) {
    putUserData(key, value);
    return this;
  }

  @Override
  public String toString() {
    return (myIsDefinition ? "class " : "") + myClass.getQualifiedName();
  }
}
