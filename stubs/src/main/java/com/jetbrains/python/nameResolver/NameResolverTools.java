// Stand-in for the IDE host (the Python plug-in): checks of elements against fully qualified names.
package com.jetbrains.python.nameResolver;

import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFunction;

import java.util.Arrays;

public class NameResolverTools {
  /** The nearest call holding the element whose callee has one of the providers' names, or null. */
  public static com.jetbrains.python.psi.PyCallExpression findCallExpParent(com.intellij.psi.PsiElement element, FQNamesProvider... namesProviders) {
    for (com.jetbrains.python.psi.PyCallExpression call = com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, com.jetbrains.python.psi.PyCallExpression.class);
         call != null; call = com.intellij.psi.util.PsiTreeUtil.getParentOfType(call, com.jetbrains.python.psi.PyCallExpression.class)) {
      com.jetbrains.python.psi.PyCallable callee = call.resolveCalleeFunction(com.jetbrains.python.psi.resolve.PyResolveContext.noImplicits());
      if (callee != null && isName(callee, namesProviders)) return call;
    }
    return null;
  }

  /** Whether the class or function has one of the providers' names (class names for class providers). */
  public static boolean isName(PyElement element, FQNamesProvider... namesProviders) {
    String name = element instanceof PyClass ? ((PyClass)element).getQualifiedName()
                  : element instanceof PyFunction && ((PyFunction)element).getContainingClass() != null
                    ? ((PyFunction)element).getContainingClass().getQualifiedName() + "." + ((PyFunction)element).getName() : null;
    if (name == null) return false;
    for (FQNamesProvider provider : namesProviders) {
      if (provider.isClass() == element instanceof PyClass && Arrays.asList(provider.getNames()).contains(name)) return true;
    }
    return false;
  }
}
