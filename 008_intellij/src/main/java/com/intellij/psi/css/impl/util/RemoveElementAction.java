/*
 * Quick fix that deletes one PSI element, fixed at construction, and shows that element's text in
 * its name. applyFix runs the delete inside a write command on the element's containing file. The
 * problem descriptor and project passed in are not used.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssBundle;

import org.jetbrains.annotations.NotNull;

public class RemoveElementAction implements LocalQuickFix {
  private final PsiElement myElement;

  public RemoveElementAction(final PsiElement element) {
    myElement = element;
  }

  @NotNull
  public String getName() {
    // The element's current text is put into the bundle message, so the label follows edits made
    // before the fix runs.
    return CssBundle.message("css.remove.element", myElement.getText());
  }

  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    // The write command is built from the element's own project and file, not from the arguments.
    // The assert requires the element to still be valid when the command runs.
    new WriteCommandAction(myElement.getProject(), new PsiFile[] {myElement.getContainingFile()}) {
      protected void run(final Result result) throws Throwable {
        assert myElement.isValid();
        myElement.delete();
      }
    }.execute();
  }

  @NotNull
  public String getFamilyName() {
    return getName();
  }
}
