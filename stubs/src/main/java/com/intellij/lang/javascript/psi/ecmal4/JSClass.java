// Stand-in for the JavaScript plug-in: an ActionScript class.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;

public interface JSClass extends JSNamedElement {
  JSFunction getConstructor();
}
