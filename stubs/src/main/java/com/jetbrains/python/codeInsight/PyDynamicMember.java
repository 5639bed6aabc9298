// Stand-in for the IDE host (the Python plug-in, older API): the older name of a member that a provider adds to a class.
package com.jetbrains.python.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.jetbrains.python.psi.types.PyType;

public class PyDynamicMember extends PyCustomMember {
  public PyDynamicMember(String name, PsiElement target) {
    super(name, target);
  }

  public PyDynamicMember(String name, String typeName, Function<PsiElement, PyType> typeCallback) {
    super(name, typeName, typeCallback);
  }

  /** A member typed by the named class. */
  public PyDynamicMember(String name, String typeName, boolean flag) {
    super(name, typeName, (Function<PsiElement, PyType>)null);
  }

  @Override public PyDynamicMember resolvesTo(String moduleQName) { super.resolvesTo(moduleQName); return this; }
  @Override public PyDynamicMember resolvesToClass(String classQName) { super.resolvesToClass(classQName); return this; }
  @Override public PyDynamicMember toClass(String name) { super.toClass(name); return this; }
  @Override public PyDynamicMember toFunction(String name) { super.toFunction(name); return this; }
  @Override public PyDynamicMember toCall(String name, String... arguments) { super.toCall(name, arguments); return this; }
  @Override public PyDynamicMember toClassAttribute(String name) { super.toClassAttribute(name); return this; }
}
