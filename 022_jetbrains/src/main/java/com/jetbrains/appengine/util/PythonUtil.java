/*
 * Python PSI helpers for the App Engine support, extending the Django helper class. They resolve
 * what a call targets, either the class being constructed or the class that qualifies a method
 * call, derive a dotted module name from a file's package folders, and collect dictionary key
 * names or keyword argument names. Each method is static and stands alone, and none keep state.
 */
package com.jetbrains.appengine.util;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyReferenceExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PythonUtil extends com.jetbrains.django.util.PythonUtil {
  @Nullable
  public static PyClass getConstructorClass(PyCallExpression call) {
    PyExpression callee = call.getCallee();
    if (callee == null) {
      return null;
    }

    PsiReference psiReference = callee.getReference();
    if (psiReference instanceof PsiPolyVariantReference) {
      final ResolveResult[] targets = ((PsiPolyVariantReference) psiReference).multiResolve(false);
      if (targets.length > 0) {
        final PsiElement target = targets[0].getElement();

        if (target instanceof PyClass) {
          return (PyClass)target;
        }
        else if (target instanceof PyFunction && "__init__".equals(((PyFunction)target).getName())) {

          PyFunction func = (PyFunction) target;
          return func.getContainingClass();
        }
      }
    }
    return null;
  }

  @Nullable
  public static String getPythonModule(PyElement elem) {
    PsiFile psiFile = elem.getContainingFile();
    if (!(psiFile instanceof PyFile)) {
      return null;
    }

    List<String> names = new ArrayList<String>();

    String name = psiFile.getName();

    if (!name.endsWith(".py")) {
      return null; // not .py file
    }

    name = name.substring(0, name.length() - ".py".length());

    if (!"__init__".equals(name)) {
      names.add(name);
    }

    PsiDirectory dir = psiFile.getContainingDirectory();
    // Stops at the first folder without __init__.py, so the top name is the highest folder in the
    // unbroken chain of packages.
    while (dir != null && isPythonModule(dir)) {
      names.add(dir.getName());

      dir = dir.getParentDirectory();
    }

    // Names were collected innermost first; reversing puts the top package first.
    Collections.reverse(names);

    return StringUtil.join(names, ".");
  }

  private static boolean isPythonModule(PsiDirectory dir) {
    return dir != null && dir.findFile("__init__.py") != null;
  }

  /**
   * Lookup strings of the keys the inherited getKeys finds; empty when it returns null.
   */
  public static Set<String> getKeyNames(PyDictLiteralExpression dict) {
    final Set<String> result = new HashSet<String>();
    final Set<LookupElement> keys = getKeys(dict);
    if (keys != null) {
      for (LookupElement key : keys) {
        result.add(key.getLookupString());
      }
    }
    return result;
  }

  /**
   * Collects the keyword names of arguments from startPos on; positional arguments are skipped.
   */
  public static Set<String> getArgumentNames(PyExpression[] arguments, int startPos) {
    final Set<String> result = new HashSet<String>();
    for (int i = startPos; i < arguments.length; i++) {
      final PyExpression expression = arguments[i];
      if (expression instanceof PyKeywordArgument) {
        final PyKeywordArgument keywordArgument = (PyKeywordArgument)expression;
        result.add(keywordArgument.getKeyword());
      }
    }
    return result;
  }

  @Nullable
  public static PyClass getStaticMethodClass(@NotNull PyCallExpression callExpression) {
    final PyExpression callee = callExpression.getCallee();
    if (callee instanceof PyReferenceExpression) {
      final PyExpression qualifier = ((PyReferenceExpression)callee).getQualifier();
      if (qualifier instanceof PyReferenceExpression) {
        final PsiElement resolve = ((PyReferenceExpression)qualifier).getReference().resolve();
        if (resolve instanceof PyClass) {
          return (PyClass) resolve;
        }
      }
    }
    return null;
  }
}
