// Stand-in for the JavaScript plug-in: the change signature refactoring.
package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;

import java.util.Set;

public class JSChangeSignatureProcessor {
  public JSChangeSignatureProcessor(JSFunction method, JSAttributeList.AccessType visibility, String methodName, String returnType,
                                    JSParameterInfo[] parameters, Set<?> methodsToPropagate) {
  }

  /**
   * Does nothing here; the plug-in rewrites the function and its callers.
   */
  public void run() {
  }
}
