// Stand-in for the JavaScript plug-in: element helpers.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;

public class JSPsiImplUtils {
  public static boolean isFunctionNameReference(JSFunction function, JSReferenceExpression reference) {
    return false;
  }
}
