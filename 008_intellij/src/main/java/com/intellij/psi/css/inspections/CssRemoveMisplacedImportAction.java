/*
 * A quick fix that deletes the CssImport it was constructed with, without looking at the problem
 * descriptor passed to applyFix. The deletion runs inside a WriteCommandAction on the import's
 * containing file, so it happens under write access as one undoable command.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssImport;

import org.jetbrains.annotations.NotNull;

public class CssRemoveMisplacedImportAction implements LocalQuickFix {
  private final CssImport myImport;

  public CssRemoveMisplacedImportAction(@NotNull CssImport cssImport) {
    myImport = cssImport;
  }

  @NotNull
  public String getName() {
    return CssBundle.message("css.invalid.import.remove.fix.name");
  }

  @NotNull
  public String getFamilyName() {
    // Returning the same text as getName makes every instance of this fix fall into one family.
    return getName();
  }

  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    (
    new WriteCommandAction(project, myImport.getContainingFile()) {
      protected void run(Result result) throws Throwable {
        myImport.delete();
      }
    }
    ).execute();
  }
}
