// Stand-in for the JavaScript plug-in: formats declarations for display.
package com.intellij.lang.javascript.ui;

import com.intellij.lang.javascript.psi.JSFunction;

public class JSFormatUtil {
  public static String formatMethod(JSFunction function, int options, int parameterOptions, int maxParameters, Object substitutor) {
    return function.getName() + "()";
  }
}
