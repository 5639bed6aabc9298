package com.jetbrains.django.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyReferenceExpression;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a Python value flows to.
 */
public class PythonDataflowUtil {
  private PythonDataflowUtil() {
  }

  /**
   * The calls the expression's value is passed to: the call it is an argument of, and, when it is assigned to names,
   * the calls those names are passed to in the same function (or file).
   */
  @NotNull
  public static List<PyCallExpression> getCalls(@NotNull PyExpression expression) {
    List<PyCallExpression> result = new ArrayList<PyCallExpression>();
    PyCallExpression call = getCallOfArgument(expression);
    if (call != null) {
      result.add(call);
    }
    PsiElement parent = expression.getParent();
    if (parent instanceof PyAssignmentStatement && ((PyAssignmentStatement)parent).getAssignedValue() == expression) {
      PsiElement scope = PsiTreeUtil.getParentOfType(parent, PyFunction.class, PsiFile.class);
      if (scope == null) return result;
      for (PyExpression target : ((PyAssignmentStatement)parent).getTargets()) {
        String name = target.getName();
        if (name == null) continue;
        for (PyReferenceExpression reference : PsiTreeUtil.findChildrenOfType(scope, PyReferenceExpression.class)) {
          if (name.equals(reference.getName()) && reference.getTextOffset() > parent.getTextOffset()) {
            PyCallExpression referenceCall = getCallOfArgument(reference);
            if (referenceCall != null && !result.contains(referenceCall)) {
              result.add(referenceCall);
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * The call whose argument (positional or keyword) the expression is.
   */
  @Nullable
  private static PyCallExpression getCallOfArgument(@NotNull PyExpression expression) {
    PsiElement parent = expression.getParent();
    if (parent instanceof PyKeywordArgument) {
      parent = parent.getParent();
    }
    if (parent instanceof PyArgumentList) {
      parent = parent.getParent();
    }
    if (parent instanceof PyCallExpression && ((PyCallExpression)parent).getCallee() != expression) {
      return (PyCallExpression)parent;
    }
    return null;
  }
}
