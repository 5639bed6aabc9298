// Stand-in for the IDE host (the Python plug-in): helpers over Python elements.
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.ArrayList;
import java.util.List;

public class PyPsiUtils {
  public static List<String> getStringValues(PyExpression[] expressions) {
    List<String> result = new ArrayList<>();
    for (PyExpression expression : expressions) {
      for (PyStringLiteralExpression literal : com.intellij.psi.util.PsiTreeUtil.collectElementsOfType(expression, PyStringLiteralExpression.class)) {
        result.add(literal.getStringValue());
      }
    }
    return result;
  }

  /** The top-level assignment target of that name in the file, or null. */
  public static com.jetbrains.python.psi.PyTargetExpression getAttribute(PyFile file, String name) {
    for (com.jetbrains.python.psi.PyTargetExpression target : file.getTopLevelAttributes()) {
      if (name.equals(target.getName())) return target;
    }
    return null;
  }

  /** The values assigned to the name at the top level of the file. */
  public static List<PyExpression> getAttributeValuesFromFile(PyFile file, String name) {
    List<PyExpression> result = new ArrayList<>();
    for (com.jetbrains.python.psi.PyTargetExpression target : file.getTopLevelAttributes()) {
      if (name.equals(target.getName()) && target.getParent() instanceof com.jetbrains.python.psi.PyAssignmentStatement) {
        result.add(((com.jetbrains.python.psi.PyAssignmentStatement)target.getParent()).getAssignedValue());
      }
    }
    return result;
  }

  /** The expression inside its parentheses (the stand-in's PSI keeps no parentheses: the expression itself). */
  public static PyExpression flattenParens(PyExpression expression) {
    return expression;
  }

  /** The position of the argument among the call's arguments, or -1. */
  public static int findArgumentIndex(com.jetbrains.python.psi.PyCallExpression call, com.intellij.psi.PsiElement argument) {
    PyExpression[] arguments = call.getArguments();
    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i] == argument) return i;
    }
    return -1;
  }

  /** The value of a string literal expression (or of an expression that is one literal), or null for any other expression. */
  public static String strValue(PyExpression expression) {
    PyStringLiteralExpression literal = asStringLiteral(expression);
    return literal != null ? literal.getStringValue() : null;
  }

  /** The expression as a string literal: itself, or the one literal that is all of its text (as Python files are read here). */
  public static PyStringLiteralExpression asStringLiteral(com.intellij.psi.PsiElement expression) {
    if (expression instanceof PyStringLiteralExpression) return (PyStringLiteralExpression)expression;
    if (expression == null || expression.getText() == null) return null;
    com.intellij.psi.PsiElement[] children = expression.getChildren();
    return children.length == 1 && children[0] instanceof PyStringLiteralExpression && children[0].getText().equals(expression.getText().trim())
           ? (PyStringLiteralExpression)children[0] : null;
  }
}
