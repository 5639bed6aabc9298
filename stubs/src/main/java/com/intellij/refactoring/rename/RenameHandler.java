// Stand-in for the IDE host: a handler of the Rename action (extension point com.intellij.renameHandler).
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface RenameHandler {
  /** Whether this handler renames what the data context selects. */
  boolean isAvailableOnDataContext(DataContext dataContext);

  /** Renames what is selected in an editor. */
  void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext);

  /** Renames the selected elements (none where the selection is no element, e.g. a project view node). */
  void invoke(Project project, PsiElement[] elements, DataContext dataContext);
}
