/*
 * Flags CSS color terms written as color functions as weak warnings and offers a quick fix that
 * rewrites each one as a hex color. The visitor checks each suitable CssTerm. The fix works out
 * the term's color, parses a throwaway rule set holding the hex text and replaces the term with
 * the parsed value.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssElementFactory;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.psi.css.impl.util.CssUtil;

import java.awt.Color;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class CssConvertColorToHexInspection extends CssConvertColorToRgbInspection {
  @Nls
  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.convert.color.to.hex");
  }

  @NotNull
  public String getShortName() {
    return "CssConvertColorToHexInspection";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    final CssElementVisitor visitor = new CssElementVisitor() {
      public void visitCssTerm(CssTerm term) {
        if (!CssBaseInspection.isSuitableElement(term)) return;
        super.visitCssTerm(term);
        if (CssTermTypes.COLOR == term.getTermType() && isColorFunction(term)) {
              // The one-element array lets the anonymous fix classes reach the term through a
              // final variable.
              final PsiElement[] value = new PsiElement[]{ term };
          holder.registerProblem(term, CssBundle.message("css.convert.color.value.to.hex"), ProblemHighlightType.WEAK_WARNING, new LocalQuickFix[] {
            new LocalQuickFix() {
              @NotNull
              public String getName() {
                return CssBundle.message("css.convert.color.value.to.hex");
              }

              @NotNull
              public String getFamilyName() {
                return CssBundle.message("css.convert.color.to.rgb.family");
              }

              public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
                final PsiFile psiFile = value[0].getContainingFile();
                // Committing first brings the PSI tree in line with pending document edits before
                // it is modified.
                PsiDocumentManager.getInstance(project).commitAllDocuments();
                // The change runs as a write command on the term's file, as PSI modifications
                // require.
                new WriteCommandAction(project, psiFile) {
                  protected void run(Result result) throws Throwable {
                    final Color color = CssUtil.getColor(value[0]);
                    // If the term's color cannot be determined, the fix leaves the text unchanged.
                    if (color != null) {
                      // The hex value is obtained by parsing a dummy rule set. The first child of
                      // its first declaration's value is the new color term that takes the old
                      // term's place.
                      final CssRuleset ruleset = CssElementFactory.getInstance(project).createRuleset("dummy { color: " + CssUtil.toHexColor(color) + ";}");
                      value[0].replace(ruleset.getBlock().getDeclarations()[0].getValue().getFirstChild());
                    }
                  }
                }.execute();
              }
            }
           });
        }
      }
    };
    return visitor;
  }
}
