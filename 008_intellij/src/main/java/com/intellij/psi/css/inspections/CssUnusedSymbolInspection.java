package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Reports class names and ids of selectors that no HTML uses (CssUnusedSymbolVisitor does the work).
 */
public class CssUnusedSymbolInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.unused.symbol");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CssUnusedSymbol";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssUnusedSymbolVisitor(holder, isOnTheFly);
  }
}
