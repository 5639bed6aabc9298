// Stand-in for the IDE host: an intention that works on the element at the caret.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class BaseElementAtCaretIntentionAction implements IntentionAction {
  public abstract boolean isAvailable(Project project, Editor editor, PsiElement element);

  public abstract void invoke(Project project, Editor editor, PsiElement element);

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    PsiElement element = elementAtCaret(editor, file);
    return element != null && isAvailable(project, editor, element);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    PsiElement element = elementAtCaret(editor, file);
    if (element != null) invoke(project, editor, element);
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }

  private static PsiElement elementAtCaret(Editor editor, PsiFile file) {
    return editor == null || file == null ? null : file.findElementAt(editor.getCaretModel().getOffset());
  }
}
