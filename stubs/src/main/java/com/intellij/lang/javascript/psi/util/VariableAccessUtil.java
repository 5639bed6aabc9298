// Stand-in for the JavaScript plug-in: how a variable is used in a scope.
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSVariable;

/**
 * Each check answers false; the plug-in searches the context for such uses.
 */
public class VariableAccessUtil {
  public static boolean variableIsAssignedFrom(JSVariable variable, JSElement context) {
    return false;
  }

  public static boolean variableIsReturned(JSVariable variable, JSElement context) {
    return false;
  }

  public static boolean variableIsPassedAsMethodArgument(JSVariable variable, JSElement context) {
    return false;
  }

  public static boolean variableIsUsedInArrayLiteral(JSVariable variable, JSElement context) {
    return false;
  }

  public static boolean variableIsAssigned(JSVariable variable, JSElement context) {
    return false;
  }
}
