// Stand-in for the JavaScript plug-in: overriding and implementing methods.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSFunction;

import java.util.Collection;
import java.util.Collections;

/**
 * Each method reports no hierarchy here; the plug-in searches class hierarchies.
 */
public class JSInheritanceUtil {
  public static JSFunction findTopOverriddenMethod(JSFunction function) {
    return null;
  }

  public static Collection<JSFunction> findImplementedMethods(JSFunction function) {
    return Collections.emptyList();
  }

  public static boolean participatesInHierarchy(JSFunction function) {
    return false;
  }
}
