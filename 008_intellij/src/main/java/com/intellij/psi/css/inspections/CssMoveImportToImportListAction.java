/*
 * Quick fix that moves a misplaced @import rule into the stylesheet's import list. It parses a
 * copy of the rule from its own text in a scratch CSS file. Then, inside a write command on the
 * file holding the original, it inserts the copy after the stylesheet's last import. With no
 * imports, it instead inserts the copy's whole import list before the ruleset list. Finally it
 * deletes the original.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssRulesetList;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

public class CssMoveImportToImportListAction implements LocalQuickFix {
  /**
   * The misplaced rule, captured when the problem is reported and deleted when the fix runs.
   */
  private final CssImport myImport;

  public CssMoveImportToImportListAction(@NotNull final CssImport cssImport) {
    myImport = cssImport;
  }

  @NotNull
  public String getName() {
    return CssBundle.message("css.invalid.import.fix.name");
  }

  @NotNull
  public String getFamilyName() {
    return getName();
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    final CssStylesheet stylesheet = PsiTreeUtil.getParentOfType(myImport, CssStylesheet.class);
    if (stylesheet == null) return;

    // Parsing happens outside the write command; the first import of the scratch stylesheet is
    // taken, so the text must parse to at least one import.
    CssFile cssFile = (CssFile)PsiFileFactory.getInstance(project).createFileFromText("_import_fix.css", myImport.getText());
    final CssImport cssImport = cssFile.getStylesheet().getImports()[0];


    new WriteCommandAction(project, new PsiFile[]{myImport.getContainingFile()}) {
      @Override
      protected void run(final Result result) throws Throwable {
        CssImport[] imports = stylesheet.getImports();
        if (imports.length > 0) {
          CssImport existingImport = imports[imports.length - 1];
          PsiElement importList = existingImport.getParent();
          if (importList != null) {
            importList.addAfter(cssImport, existingImport);
          }
        }
        else {
          // there is no @import lists
          CssRulesetList list = stylesheet.getRulesetList();
          // Inserting the parent list rather than the lone import gives the stylesheet an
          // import-list container to hold the rule.
          if (list != null) stylesheet.addBefore(cssImport.getParent(), list);
        }
        // Deletion comes after insertion and within the same command, so the move is a single
        // undoable step.
        myImport.delete();
      }
    }.execute();
  }
}
