// Stand-in for the IDE host (the Python plug-in): checks of elements against fully qualified names.
package com.jetbrains.python.nameResolver;

import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFunction;

import java.util.Arrays;

public class NameResolverTools {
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
