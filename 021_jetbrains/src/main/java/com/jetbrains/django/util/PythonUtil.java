package com.jetbrains.django.util;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Python naming helpers shared by the Django and App Engine code.
 */
public class PythonUtil {
  /** A dotted module name as a relative file path: "mysite.settings" gives "mysite/settings.py". */
  public static String toFilePath(String moduleName) {
    return moduleName.replace('.', '/') + ".py";
  }

  /** The string keys of a dict literal, as completion items; other keys are skipped. */
  public static Set<LookupElement> getKeys(PyDictLiteralExpression dict) {
    final Set<LookupElement> result = new LinkedHashSet<LookupElement>();
    for (PyKeyValueExpression element : dict.getElements()) {
      final PyExpression key = element.getKey();
      if (key instanceof PyStringLiteralExpression) {
        result.add(LookupElementBuilder.create(((PyStringLiteralExpression)key).getStringValue()));
      }
    }
    return result;
  }
}
