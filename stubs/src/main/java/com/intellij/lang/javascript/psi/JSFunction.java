// Stand-in for the JavaScript plug-in: a function.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;

public interface JSFunction extends JSNamedElement {
  boolean isConstructor();

  JSAttributeList getAttributeList();

  JSParameterList getParameterList();

  JSType getReturnType();
}
