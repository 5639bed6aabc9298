/*
 * Reports each CSS color term not written as a function, with a quick fix that rewrites it in
 * rgb() form. The visitor filters terms first by file kind through isSuitableElement, then by term
 * type, and isColorFunction drops terms whose first child is a function node. The fix commits all
 * documents. Then, inside a write command, it reads the term's color, parses a throwaway ruleset
 * holding the rgb() text, and swaps the term for the first child of the parsed value.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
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
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.psi.css.impl.util.CssUtil;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;

/**
 * Flags color terms written as a hex value or a color name and offers to rewrite them in rgb() form.
 */
public class CssConvertColorToRgbInspection extends CssBaseInspection {
  @Nls
  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.convert.color.to.rgb");
  }

  @NotNull
  public String getShortName() {
    return "CssConvertColorToRgbInspection";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssTerm(CssTerm term) {
        // Checking suitability before the super call skips terms outside CSS files and embedded
        // CSS altogether.
        if (!CssBaseInspection.isSuitableElement(term)) return;
        super.visitCssTerm(term);
        // Any function node counts, not only rgb(), so every color written in function form is
        // left alone.
        if (CssTermTypes.COLOR == term.getTermType() && !isColorFunction(term)) {
          // term is not final, so a final one-element array carries it into the anonymous fix, and
          // applyFix works on this captured term.
          final PsiElement[] value = new PsiElement[]{ term };
          holder.registerProblem(term, CssBundle.message("css.convert.color.value.to.rgb"), ProblemHighlightType.WEAK_WARNING, new LocalQuickFix[] {
            new LocalQuickFix() {
              @NotNull
              public String getName() {
                return CssBundle.message("css.convert.color.value.to.rgb");
              }

              @NotNull
              public String getFamilyName() {
                return CssBundle.message("css.convert.color.to.rgb.family");
              }

              public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
                final PsiFile psiFile = value[0].getContainingFile();
                // Pending document edits are committed first so the PSI read below matches the
                // editor text.
                PsiDocumentManager.getInstance(project).commitAllDocuments();
                // The replacement runs in a WriteCommandAction on the file, which provides the
                // write access that replace needs.
                new WriteCommandAction(project, psiFile) {
                  protected void run(Result result) throws Throwable {
                    final Color color = CssUtil.getColor(value[0]);
                    // When getColor returns null the term is left unchanged.
                    if (color != null) {
                      // If getColor gives red 0, green 0, blue 255, the parsed text is dummy {
                      // color: rgb(0, 0, 255);}. The selector dummy only makes the text a valid
                      // ruleset.
                      final CssRuleset ruleset = CssElementFactory.getInstance(project).createRuleset(
                        "dummy { color: rgb(" + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() + ");}");
                      // The first child of that declaration's value is the new term that replaces
                      // the old one.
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
  }

  /** Whether the term is written as a function, e.g. rgb(0, 0, 255), rather than as #00f or blue. */
  protected static boolean isColorFunction(CssTerm term) {
    final PsiElement child = term.getFirstChild();
    final ASTNode node = child == null ? null : child.getNode();
    // A term with no children, or a first child without an AST node, counts as not a function.
    return node != null && CssElementTypes.CSS_FUNCTION == node.getElementType();
  }
}
