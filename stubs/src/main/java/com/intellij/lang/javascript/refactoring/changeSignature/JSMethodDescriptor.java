// Stand-in for the JavaScript plug-in: the signature being changed.
package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.psi.JSFunction;

import java.util.Collections;
import java.util.List;

public class JSMethodDescriptor {
  private final JSFunction myFunction;

  public JSMethodDescriptor(JSFunction function, boolean ignored) {
    myFunction = function;
  }

  public JSFunction getMethod() {
    return myFunction;
  }

  public List<JSParameterInfo> getParameters() {
    // Always empty here, not the function's parameters as in the plug-in.
    return Collections.emptyList();
  }
}
