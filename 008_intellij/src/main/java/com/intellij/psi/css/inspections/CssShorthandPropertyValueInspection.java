/*
 * Looks at each shorthand declaration whose value is not blank, and flags the value when expanding
 * the shorthand yields no longhand declarations. The property name goes into the message.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssTermList;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Reports the value of a shorthand property that gives none of the properties it stands for.
 */
public class CssShorthandPropertyValueInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.shorthand.property.value");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CssShorthandPropertyValue";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssDeclaration(CssDeclaration declaration) {
        if (!isSuitableElement(declaration) || !declaration.isShorthandProperty()) return;
        final CssTermList value = declaration.getValue();
        // A missing or whitespace-only value is skipped, so an empty "margin:" is not reported
        // here.
        if (value == null || value.getText().trim().length() == 0) return;
        // An expansion of length zero means the value gave none of the properties the shorthand
        // stands for. The problem sits on the value rather than the name, so the highlight covers
        // the text that needs changing.
        if (declaration.expandShorthandProperty().length == 0) {
          holder.registerProblem(value, CssBundle.message("css.inspections.shorthand.property.value.message",
                                                          declaration.getPropertyName()));
        }
      }
    };
  }
}
