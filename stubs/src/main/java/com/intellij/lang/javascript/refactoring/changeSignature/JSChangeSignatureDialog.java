// Stand-in for the JavaScript plug-in: the change signature dialog (no dialog is shown here).
package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class JSChangeSignatureDialog {
  public JSChangeSignatureDialog(Project project, JSMethodDescriptor descriptor, PsiElement context) {
  }

  public void show() {
  }
}
