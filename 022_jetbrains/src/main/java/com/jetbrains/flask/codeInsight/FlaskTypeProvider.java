/*
 * Supplies Python types for Flask names that inference cannot work out alone: the request and
 * session targets in a module named globals.py, and the function Flask.jinja_env. getReferenceType
 * picks a class name by the target's kind and its name or qualified name. getClassType then
 * resolves that name into a class type. A null from either step means no type is supplied.
 */
package com.jetbrains.flask.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyPsiFacade;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FlaskTypeProvider extends PyTypeProviderBase {

  @Override
  public PyType getReferenceType(@NotNull final PsiElement referenceTarget, TypeEvalContext context, @Nullable final PsiElement anchor) {
    // Only assignment targets qualify, and the file test uses the bare file name, so a globals.py
    // in any package matches.
    if (referenceTarget instanceof PyTargetExpression) {
      PyTargetExpression target = (PyTargetExpression)referenceTarget;
      final PsiFile containingFile = target.getContainingFile();
      // Flask's request/session proxies are declared in its globals.py module
      if (containingFile != null && containingFile.getName().equals("globals.py")) {
        if ("request".equals(target.getName())) {
          return getClassType(referenceTarget, "flask.wrappers.Request");
        }
        else if ("session".equals(target.getName())) {
          return getClassType(referenceTarget, "werkzeug.contrib.sessions.Session");
        }
      }
    }

    if (referenceTarget instanceof PyFunction) {
      PyFunction function = (PyFunction)referenceTarget;
      // The match is on the full qualified name, so a jinja_env function in any other class is
      // left alone.
      if ("flask.app.Flask.jinja_env".equals(function.getQualifiedName())) {
        return getClassType(function, "flask.templating.Environment");
      }
    }
    return null;
  }

  @Nullable
  private static PyType getClassType(PsiElement referenceTarget, final String className) {
    // Returns null when the named class is not found in the project, for example when the library
    // is not installed.
    final PyPsiFacade pyPsiFacade = PyPsiFacade.getInstance(referenceTarget.getProject());
    PyClass requestClass = pyPsiFacade.findClass(className);
    if (requestClass != null) {
      // Passing false asks for the type of an instance, not of the class object itself.
      return pyPsiFacade.createClassType(requestClass, false);
    }
    return null;
  }
}
