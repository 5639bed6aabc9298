/*
 * For each SCSS variable, resolves a new SCSSVariableReference on it and reports the variable as
 * an unknown symbol when no result is valid.
 */
package org.jetbrains.plugins.scss.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.inspections.CssBaseInspection;
import org.jetbrains.plugins.sass.SASSBundle;
import org.jetbrains.plugins.scss.psi.SCSSElementVisitor;
import org.jetbrains.plugins.scss.psi.SCSSVariableImpl;
import org.jetbrains.plugins.scss.references.SCSSVariableReference;

/**
 * Reports a variable that resolves to no declaration visible from it (in its file or the files it imports).
 */
public class SCSSUnresolvedVariableInspection extends CssBaseInspection {
  public String getDisplayName() {
    return SASSBundle.message("scss.inspections.unresolved.variable");
  }

  public String getShortName() {
    return "SCSSUnresolvedVariableInspection";
  }

  public PsiElementVisitor buildVisitor(final ProblemsHolder holder, boolean isOnTheFly) {
    return new SCSSElementVisitor() {
      public void visitSCSSVariable(SCSSVariableImpl variable) {
        // Unlike the mixin check there is no name guard: the whole variable element is highlighted
        // and its full text goes into the message.
        for (ResolveResult result : new SCSSVariableReference(variable).multiResolve(false)) {
          // One valid result is enough; an empty array leads to the report.
          if (result.isValidResult()) return;
        }
        holder.registerProblem(variable, SASSBundle.message("scss.unresolved.variable", variable.getText()), ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
      }
    };
  }
}
