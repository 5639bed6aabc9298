/*
 * Flags the property-name element of a declaration that has no property descriptor. It skips names
 * the descriptor factory calls vendor-specific, and declarations whose first child fails
 * isMatchingElement. The two static predicates are public so other code can tell a declaration's
 * name element from the elements of its value.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Reports a declaration whose property the tables do not know; vendor-specific names are left alone.
 */
public class CssUnknownPropertyInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.unknown.property");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CssUnknownProperty";
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    // Unknown properties are reported at error level by default.
    return HighlightDisplayLevel.ERROR;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssDeclaration(CssDeclaration declaration) {
        if (!isSuitableElement(declaration)) return;
        PsiElement name = declaration.getFirstChild();
        // The problem is placed on the first child, so that child must be the element
        // isMatchingElement accepts; otherwise nothing is reported.
        if (!isMatchingElement(name)) return;
        String propertyName = declaration.getPropertyName();
        // A declaration without a name gives nothing to report. Vendor-specific names are skipped
        // even when no descriptor exists for them.
        if (propertyName == null || CssElementDescriptorFactory.isVendorSpecificElement(propertyName)) return;
        if (declaration.getDescriptor() == null) {
          // LIKE_UNKNOWN_SYMBOL highlights the name the way an unresolved symbol is shown.
          holder.registerProblem(name, CssBundle.message("css.inspections.unknown.property.message", propertyName),
                                 ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
        }
      }
    };
  }

  /** True for the property name of a declaration, the element this inspection checks. */
  public static boolean isMatchingElement(PsiElement element) {
    return CssUtil.isCssDeclaration(element);
  }

  /** True for an element of a declaration's value: its validity goes with the property's. */
  public static boolean isValueForMatchingElement(PsiElement element) {
    // Both tests are needed, because an element inside a term list with no enclosing declaration
    // is not a property's value.
    return PsiTreeUtil.getParentOfType(element, CssTermList.class) != null && CssUtil.getDeclaration(element) != null;
  }
}
