// Stand-in for the IDE host: the "new file" action of a directory (it asks the file's name in a dialog, which is not shown here).
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

public class CreateFileAction extends AnAction {
  public CreateFileAction() {
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }

  protected String getDefaultExtension() {
    return null;
  }

  protected PsiElement[] create(String newName, PsiDirectory directory) throws Exception {
    return PsiElement.EMPTY_ARRAY;
  }
}
