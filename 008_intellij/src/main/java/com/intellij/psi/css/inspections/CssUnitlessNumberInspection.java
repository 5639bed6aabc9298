/*
 * Flags a numeric term that has no unit when it is nonzero and its declaration's property both
 * requires units and accepts a length somewhere in its value tree. The visitor reads the term,
 * finds its declaration and descriptor, then asks acceptsLengths. That method walks the
 * descriptor's value tree depth-first and follows each named property reference once, using a
 * visited set shared across the walk. The quick fix appends the preferred length suffix to the
 * term's last token.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssPropertyValue;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.completion.LengthUserLookup;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.css.impl.util.table.CssLookupValue;
import com.intellij.psi.xml.XmlToken;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Reports a number without a unit where the property wants a length (such as "width: 10"); zero needs no unit.
 * The fix adds the preferred length unit.
 */
public class CssUnitlessNumberInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.unitless.number");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CssUnitlessNumber";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitCssTerm(CssTerm term) {
        if (!isSuitableElement(term)) return;
        // Terms of any other type are skipped before any text is parsed.
        if (term.getTermType() != CssTermTypes.NUMBER) return;
        String text = term.getText().trim();
        // Zero in any written form, such as "0", "0.0" or "-0", is exempt, since -0.0 == 0 holds
        // too.
        if (isZero(text)) return;
        CssDeclaration declaration = CssUtil.getDeclaration(term);
        if (declaration == null) return;
        CssPropertyDescriptor descriptor = declaration.getDescriptor();
        // A fresh visited set for each term keeps reference tracking from leaking between terms.
        if (descriptor == null || !descriptor.requiresUnits() || !acceptsLengths(descriptor.getValue(), new HashSet<String>())) return;
        holder.registerProblem(term, CssBundle.message("css.inspections.unitless.number.message", text),
                               ProblemHighlightType.GENERIC_ERROR_OR_WARNING, new AddUnitQuickFix());
      }
    };
  }

  private static boolean isZero(String text) {
    try {
      return Double.parseDouble(text) == 0;
    }
    catch (NumberFormatException e) {
      // Text the parser rejects counts as nonzero, so the term still goes on to the descriptor
      // checks.
      return false;
    }
  }

  /** True when some value of the tree (or of the properties it refers to) takes a length. */
  private static boolean acceptsLengths(CssPropertyValue value, Set<String> visitedRefs) {
    // A descriptor without a value tree, or a missing node, accepts nothing.
    if (value == null) return false;
    if (value instanceof CssLookupValue && Arrays.asList(((CssLookupValue)value).getTermTypes()).contains(CssTermTypes.LENGTH)) return true;
    String refName = value.getRefName();
    // Set.add returns false for a name already seen, so each referenced property is expanded at
    // most once. Without this, two properties naming each other would recurse without end.
    if (refName != null && visitedRefs.add(refName)) {
      CssPropertyDescriptor referred = CssDescriptorsUtil.getPropertyDescriptor(refName, null);
      if (referred != null && acceptsLengths(referred.getValue(), visitedRefs)) return true;
    }
    // After the node itself and its reference, the children are searched, and the first hit
    // anywhere returns true at once.
    for (CssPropertyValue child : value.getChildren()) {
      if (acceptsLengths(child, visitedRefs)) return true;
    }
    return false;
  }

  private static class AddUnitQuickFix implements LocalQuickFix {
    @NotNull
    public String getName() {
      // The suffix shown in the fix's name is the same one applyFix appends.
      return CssBundle.message("css.inspections.unitless.number.fix", LengthUserLookup.PREFERRED_LENGTH_SUFFIX);
    }

    @NotNull
    public String getFamilyName() {
      return getName();
    }

    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final PsiElement term = descriptor.getPsiElement();
      // The term may have been removed or reparsed since the problem was registered; then the fix
      // does nothing.
      if (term == null || !term.isValid()) return;
      // The number's text is taken from the term's last child token. With a suffix of "px", for
      // instance, "10" would become "10px".
      final PsiElement number = term.getLastChild();
      if (!(number instanceof XmlToken)) return;
      new WriteCommandAction(project, term.getContainingFile()) {
        protected void run(Result result) throws Throwable {
          CssUtil.replaceToken((XmlToken)number, number.getText() + LengthUserLookup.PREFERRED_LENGTH_SUFFIX);
        }
      }.execute();
    }
  }
}
