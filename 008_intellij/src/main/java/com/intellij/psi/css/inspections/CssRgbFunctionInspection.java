/*
 * Reports every CSS function named exactly "rgb" whose term list does not hold exactly three
 * CSS_TERM children, with error as the default level. The visitor is a plain PsiElementVisitor, so
 * visitElement is called for each element. It looks for CSS_FUNCTION nodes and counts the term
 * children of their argument list.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssRgbFunctionInspection extends CssBaseInspection {
  @NonNls private static final String RGB_FUNCTION_NAME = "rgb";
  /**
   * Only CSS_TERM children are counted, so separators and other tokens in the argument list do not
   * affect the count.
   */
  private static final TokenSet ourNumberTokenSet = TokenSet.create(CssElementTypes.CSS_TERM);

  @Nls
  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.rgb.function");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CssRgbFunctionInspection";
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    final PsiElementVisitor visitor = new PsiElementVisitor() {
      @Override
      public void visitElement(final PsiElement element) {
        if (!isSuitableElement(element)) return;
        super.visitElement(element);
        ASTNode node = element.getNode();

        if (node != null && CssElementTypes.CSS_FUNCTION == node.getElementType()) {
          final ASTNode functionName = node.findChildByType(CssElementTypes.CSS_FUNCTION_TOKEN);
          assert functionName != null;
          // The name comparison is case-sensitive, so a function written in another case is not
          // checked.
          if (RGB_FUNCTION_NAME.equals(functionName.getText())) {
            boolean validRgb = false;
            final ASTNode childByType = node.findChildByType(CssElementTypes.CSS_TERM_LIST);

            // A function without a term list keeps validRgb false and is reported.
            if (childByType != null) {
              final ASTNode[] nodes = childByType.getChildren(ourNumberTokenSet);
              // Three terms such as rgb(255, 0, 0) pass, while rgb(255, 0) with two terms is
              // reported.
              validRgb = nodes.length == 3; // TODO: three terms still might not form a valid rgb function
            }
            if (!validRgb) {
              holder.registerProblem(element, CssBundle.message("rgb.function.should.have.three.parameters"));
            }
          }
        }
      }
    };

    return visitor;
  }
}
