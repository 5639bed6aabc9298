/*
 * Warns about an @import rule that sits outside the stylesheet's import list. When an import's
 * parent node is not of the import-list type and its first child is the @import keyword token,
 * that keyword is highlighted. The report offers fixes to move the rule into the import list or to
 * remove it.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssElement;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.impl.CssElementTypes;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssInvalidImportInspection extends CssBaseInspection {
  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return CssBundle.message("css.inspections.invalid.import");
  }

  @NonNls
  @NotNull
  @Override
  public String getShortName() {
    return "CssInvalidImportInspection";
  }

  @NotNull
  @Override
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      // Empty override: generic CSS elements get no handling from this visitor.
      @Override
      public void visitCssElement(CssElement element) {
      }

      @Override
      public void visitCssImport(CssImport cssImport) {
        if (!isSuitableElement(cssImport)) return;
        PsiElement parent = cssImport.getParent();
        ASTNode node = parent.getNode();
        // A parent without an AST node cannot be typed, so it is skipped rather than reported.
        if (node == null) return;
        if (node.getElementType() != CssElementTypes.CSS_IMPORT_LIST) {
          PsiElement[] children = cssImport.getChildren();
          // Only the first child is examined; an import with no children, or one not starting with
          // the @import token, is not reported.
          if (children.length > 0) {
            ASTNode astNode = children[0].getNode();
            if (astNode == null) return;

            if (CssElementTypes.CSS_IMPORT_SYM == astNode.getElementType()) {
              holder.registerProblem(children[0], CssBundle.message("css.inspections.invalid.import"),
                                     new CssMoveImportToImportListAction(cssImport),
                                     new CssRemoveMisplacedImportAction(cssImport));
            }
          }
        }
      }
    };
  }
}
