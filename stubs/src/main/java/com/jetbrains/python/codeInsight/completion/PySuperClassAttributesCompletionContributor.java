// Stand-in for the IDE host (the Python plug-in): completion of the class attributes that a class inherits.
package com.jetbrains.python.codeInsight.completion;

import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyTargetExpression;

import java.util.ArrayList;
import java.util.List;

public class PySuperClassAttributesCompletionContributor {
  /** The class attributes of the class's ancestors. */
  public static List<PyTargetExpression> getSuperClassAttributes(PyClass cls) {
    List<PyTargetExpression> result = new ArrayList<>();
    for (PyClass ancestor : cls.getAncestorClasses()) result.addAll(ancestor.getClassAttributes());
    return result;
  }
}
