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

  /** The value of a string literal expression, or null for any other expression. */
  public static String strValue(PyExpression expression) {
    return expression instanceof PyStringLiteralExpression ? ((PyStringLiteralExpression)expression).getStringValue() : null;
  }
}
