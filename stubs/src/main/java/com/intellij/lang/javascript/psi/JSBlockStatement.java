// Stand-in for the JavaScript plug-in: a block.
package com.intellij.lang.javascript.psi;

public interface JSBlockStatement extends JSElement {
}
