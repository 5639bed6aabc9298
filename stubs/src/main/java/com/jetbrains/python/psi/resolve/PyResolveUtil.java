// Stand-in for the IDE host (the Python plug-in): resolve helpers (no import resolution here).
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyReferenceExpression;

import java.util.Collections;
import java.util.List;

public final class PyResolveUtil {
  private PyResolveUtil() {
  }

  /** The qualified names that the reference's imports in its own file give it. */
  public static List<QualifiedName> resolveImportedElementQNameLocally(PyReferenceExpression expression) {
    return Collections.emptyList();
  }
}
