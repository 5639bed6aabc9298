// Stand-in for the JavaScript plug-in: an ActionScript package statement.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSNamedElement;

public interface JSPackageStatement extends JSNamedElement {
}
