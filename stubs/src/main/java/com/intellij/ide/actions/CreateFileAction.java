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

  /** A name like "a/b/Name" split into "Name" and the folder a/b under the directory, made where missing. */
  public static class MkDirs {
    public final String newName;
    public final PsiDirectory directory;

    public MkDirs(String name, PsiDirectory directory) {
      PsiDirectory current = directory;
      String[] parts = name.split("/");
      for (int i = 0; i < parts.length - 1; i++) {
        if (parts[i].isEmpty()) continue;
        PsiDirectory sub = current.findSubdirectory(parts[i]);
        current = sub != null ? sub : current.createSubdirectory(parts[i]);
      }
      this.newName = parts[parts.length - 1];
      this.directory = current;
    }
  }
}
