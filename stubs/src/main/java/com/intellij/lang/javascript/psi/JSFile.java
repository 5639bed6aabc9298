// Stand-in for the JavaScript plug-in: a JavaScript file.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiFile;

public interface JSFile extends PsiFile, JSElement {
  @Override
  String getName();
}
