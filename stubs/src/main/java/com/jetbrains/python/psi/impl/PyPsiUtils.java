// Stand-in for the IDE host (the Python plug-in): helpers over Python elements.
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PyPsiUtils {
  public static List<String> getStringValues(PyExpression[] expressions) {
    List<String> result = new ArrayList<>();
    for (PyExpression expression : expressions) {
      if (expression instanceof PyStringLiteralExpression) result.add(((PyStringLiteralExpression)expression).getStringValue());
    }
    return result;
  }

  public static List<PyExpression> getAttributeValuesFromFile(PyFile file, String name) {
    return Collections.emptyList();
  }
}
