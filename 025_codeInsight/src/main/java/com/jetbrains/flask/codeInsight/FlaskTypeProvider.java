/*
 * Supplies concrete class types for a few Flask names whose types plain inference would not pin
 * down: the targets named request and session in any file named globals.py, and the function whose
 * qualified name is flask.app.Flask.jinja_env. Each match is turned into a type by looking up a
 * class by its qualified name in getClassType. Anything else falls through to the base provider.
 */
package com.jetbrains.flask.codeInsight;

import com.intellij.psi.PsiElement;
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
    public PyType getReferenceType(@NotNull PsiElement referenceTarget, TypeEvalContext context, @Nullable PsiElement anchor) {
        if (referenceTarget instanceof PyTargetExpression) {
            final PyTargetExpression target = (PyTargetExpression)referenceTarget;
            // Only the bare file name is compared, so these targets match in every file called
            // globals.py, whatever its package.
            if (target.getContainingFile().getName().equals("globals.py")) {
                if ("request".equals(target.getName())) {
                    // A null result here is returned as is; the base provider is not consulted for
                    // a matched name.
                    return getClassType(referenceTarget, "flask.wrappers.Request");
                }
                if ("session".equals(target.getName())) {
                    return getClassType(referenceTarget, "werkzeug.contrib.sessions.Session");
                }
            }
        }
        if (referenceTarget instanceof PyFunction) {
            final PyFunction function = (PyFunction) referenceTarget;
            if ("flask.app.Flask.jinja_env".equals(function.getQualifiedName())) {
                return getClassType(function, "flask.templating.Environment");
            }
        }
        return super.getReferenceType(referenceTarget, context, anchor);
    }

    @Nullable
    private static PyType getClassType(PsiElement referenceTarget, final String className) {
        final PyPsiFacade pyPsiFacade = PyPsiFacade.getInstance(referenceTarget.getProject());
        final PyClass requestClass = pyPsiFacade.findClass(className);
        if (requestClass != null) {
            // Passing false asks for the type of an instance of the class rather than of the class
            // object itself.
            return pyPsiFacade.createClassType(requestClass, false);
        }
        // Null when the class cannot be found in the project.
        return null;
    }

}
