// Stand-in for the JavaScript plug-in: a variable.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;

public interface JSVariable extends JSNamedElement {
  JSAttributeList getAttributeList();

  JSType getType();

  JSExpression getInitializer();
}
