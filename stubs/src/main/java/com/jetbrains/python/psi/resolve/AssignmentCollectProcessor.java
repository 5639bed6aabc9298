// Stand-in for the IDE host (the Python plug-in): collects the targets of assignments to members of a qualified name.
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.impl.PyQualifiedName;

import java.util.ArrayList;
import java.util.List;

public class AssignmentCollectProcessor implements PsiScopeProcessor {
  private final PyQualifiedName myQualifier;
  private final List<PyExpression> myResult = new ArrayList<>();

  public AssignmentCollectProcessor(PyQualifiedName qualifier) {
    myQualifier = qualifier;
  }

  /** Keeps each target of an assignment that is the qualifier with one more name (for a.b: a.b.c = ...). */
  @Override
  public boolean execute(PsiElement element, ResolveState state) {
    if (element instanceof PyAssignmentStatement assignment) {
      for (PyExpression target : assignment.getTargets()) {
        if (!(target instanceof PyQualifiedExpression qualified)) continue;
        List<String> names = PyResolveUtil.unwindQualifiersAsStrList(qualified);
        if (names.size() == myQualifier.getComponents().size() + 1 && names.subList(0, names.size() - 1).equals(myQualifier.getComponents())) {
          myResult.add(target);
        }
      }
    }
    return true;
  }

  public List<PyExpression> getResult() {
    return myResult;
  }
}
