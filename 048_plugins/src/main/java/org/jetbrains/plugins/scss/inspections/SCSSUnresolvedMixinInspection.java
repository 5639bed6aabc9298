/*
 * For each SCSS include, resolves a new SCSSMixinReference on it and reports the include's name
 * token as an unknown symbol when none of the results is valid.
 */
package org.jetbrains.plugins.scss.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.inspections.CssBaseInspection;
import org.jetbrains.plugins.sass.SASSBundle;
import org.jetbrains.plugins.scss.psi.SCSSElementVisitor;
import org.jetbrains.plugins.scss.psi.SCSSIncludeImpl;
import org.jetbrains.plugins.scss.references.SCSSMixinReference;

/**
 * Reports an @include of a mixin that no declaration before it defines (in its file or the files it imports).
 */
public class SCSSUnresolvedMixinInspection extends CssBaseInspection {
  public String getDisplayName() {
    return SASSBundle.message("scss.inspections.unresolved.mixin");
  }

  public String getShortName() {
    return "SCSSUnresolvedMixinInspection";
  }

  public PsiElementVisitor buildVisitor(final ProblemsHolder holder, boolean isOnTheFly) {
    return new SCSSElementVisitor() {
      public void visitSCSSInclude(SCSSIncludeImpl include) {
        // With no CSS_IDENT or function token there is no name to resolve or highlight, so nothing
        // is reported.
        if (include.getNamedElement() == null) return;
        // false asks for resolution of complete code; any one valid result is enough, and an empty
        // array falls through to the report.
        for (ResolveResult result : new SCSSMixinReference(include).multiResolve(false)) {
          if (result.isValidResult()) return;
        }
        holder.registerProblem(include.getNamedElement(), SASSBundle.message("scss.unresolved.mixin", include.getName()), ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
      }
    };
  }
}
