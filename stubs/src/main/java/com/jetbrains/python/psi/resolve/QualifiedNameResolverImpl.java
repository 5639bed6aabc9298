// Stand-in for the IDE host (the Python plug-in): resolves a dotted name in a module and SDK (no Python index here: nothing).
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collections;
import java.util.List;

/**
 * Every builder call and constructor ignores its argument, and every result is empty or null,
 * unlike the Python plug-in, whose resolver finds the named modules and packages.
 */
public class QualifiedNameResolverImpl {
  public QualifiedNameResolverImpl(String qualifiedName) {
  }

  public QualifiedNameResolverImpl(com.jetbrains.python.psi.impl.PyQualifiedName qualifiedName) {
  }

  public QualifiedNameResolverImpl fromModule(Module module) {
    return this;
  }

  public QualifiedNameResolverImpl fromElement(com.intellij.psi.PsiElement element) {
    return this;
  }

  public QualifiedNameResolverImpl withPlainDirectories() {
    return this;
  }

  public <T> List<T> resultsOfType(Class<T> type) {
    return Collections.emptyList();
  }

  public QualifiedNameResolverImpl withoutForeign() {
    return this;
  }

  public com.intellij.psi.PsiElement firstResult() {
    return null;
  }

  public QualifiedNameResolverImpl withSdk(Sdk sdk) {
    return this;
  }

  public <T> T firstResultOfType(Class<T> type) {
    return null;
  }

  public List<Object> resultsAsList() {
    return Collections.emptyList();
  }
}
