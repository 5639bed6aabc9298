/*
 * Reports CSS elements that fail validation, at error level by default. The visitor sends
 * declarations to processDeclaration, which checks each term against the declaration's property
 * descriptor. Strings and certain CSS tokens go to processElement, which reports hard references
 * that do not resolve. Both paths skip findings near template-language fragments
 * (OuterLanguageElement).
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.references.CssIdentifierReference;
import com.intellij.psi.css.impl.util.references.CssReference;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlToken;

import java.text.MessageFormat;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssInvalidElementInspection extends CssBaseInspection {
  @Nls
  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.invalid.element");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CssInvalidElementInspection";
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    final CssElementVisitor visitor = new CssElementVisitor() {
      public void visitCssString(CssString string) {
        if (!CssBaseInspection.isSuitableElement(string)) return;
        processElement(string, holder);
      }

      public void visitCssDeclaration(CssDeclaration declaration) {
        if (!CssBaseInspection.isSuitableElement(declaration)) return;
        super.visitCssDeclaration(declaration);
        processDeclaration(declaration, holder);
      }
  
      public void visitXmlToken(XmlToken token){
        if (!CssBaseInspection.isSuitableElement(token)) return;
        super.visitXmlToken(token);
        // A token is examined only when it is a CSS token outside any declaration, or a url token
        // anywhere, so other value tokens inside declarations are left to the term checks.
        if (token instanceof CssTreeElementFactory.CssTokenImpl && (CssUtil.getDeclaration(token) == null || CssElementTypes.CSS_URL == token.getTokenType()) ) {
          processElement(token, holder);
        }
      }


    };
    return visitor;
  }

  /**
   * Only direct CssTerm children of the term list are checked, and a declaration with no term list
   * yields nothing.
   */
  protected static void processDeclaration(final @NotNull CssDeclaration declaration, final ProblemsHolder holder) {
    final CssTermList termList = (CssTermList)PsiTreeUtil.getChildOfType(declaration, CssTermList.class);
    if (termList != null) {
      final PsiElement[] children = termList.getChildren();
      for (int i = 0; i < children.length; i++) {
        final PsiElement child = children[i];
        if (child instanceof CssTerm) {
          processTerm((CssTerm)child, holder);
        }
      }
    }
  }

  private static void processTerm(final @NotNull CssTerm term, final ProblemsHolder holder) {
    final CssDeclaration declaration = CssUtil.getDeclaration(term);
    if (declaration != null) {
      // check for expression()
      final PsiElement firstChild = term.getFirstChild();
      if (firstChild != null) {
        final ASTNode node = firstChild.getNode();
        if (node != null && CssElementTypes.CSS_EXPRESSION == node.getElementType()) return;
      }
      final CssPropertyDescriptor descriptor = declaration.getDescriptor();
      // A term is reported only when the declaration has a descriptor that rejects it; a
      // declaration without a descriptor produces no value error here.
      if (descriptor != null && !descriptor.isValidValue(term)) {
        // No report is made when the term contains a template fragment, or when the file's context
        // element has one as a direct child.
        if (PsiTreeUtil.findChildOfType(term, OuterLanguageElement.class) == null) {
          final PsiElement context = term.getContainingFile().getContext();
          if (context == null || PsiTreeUtil.getChildOfType(context, OuterLanguageElement.class) == null) holder.registerProblem(term, CssBundle.message("invalid.css.property.value.message"), ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
        }
      }
    }
  }

  private static void processElement(final @NotNull PsiElement element, final ProblemsHolder holder) {
    if (!element.isValid()) return;
    // An element followed by a parse error is skipped when the leaf before it has a template
    // fragment as a child.
    if (element.getNextSibling() instanceof PsiErrorElement) {
      final PsiElement psiElement = PsiTreeUtil.prevLeaf(element);
      if (psiElement != null && PsiTreeUtil.getChildOfType(psiElement, OuterLanguageElement.class) != null) return;
    }
    final String text = element.getText();
    // Names that the descriptor factory judges vendor-specific are never reported.
    if (text != null && CssElementDescriptorFactory.isVendorSpecificElement(text)) return;
    
    // References are checked when CssUnknownPropertyInspection sees the element as neither a
    // matching property element nor a value for one, or when the element is a string inside a
    // function.
    if ((!CssUnknownPropertyInspection.isMatchingElement(element) &&
         !CssUnknownPropertyInspection.isValueForMatchingElement(element)) ||
         (element instanceof CssString &&
          PsiTreeUtil.getParentOfType(element, CssFunction.class) != null)
    ) {
      if (!element.isValid()) return;
      final PsiReference[] references = element.getReferences();

      for(PsiReference reference:references) {
        // Soft references are allowed to stay unresolved, so only hard ones can be reported.
        if (reference.isSoft()) continue;
        final boolean unresolved;

        // A poly-variant reference counts as unresolved only when multiResolve returns no results;
        // any other reference counts as unresolved when resolve returns null.
        if (reference instanceof PsiPolyVariantReference) {
          unresolved = ((PsiPolyVariantReference)reference).multiResolve(false).length == 0;
        } else {
          unresolved = reference.resolve() == null;
        }

        if (unresolved) {
          String errorMessage = null;

          // The message comes from the CSS reference itself, or from a pattern filled in with the
          // canonical text. A pattern that MessageFormat rejects is used as is. References that
          // offer neither are not reported.
          if (reference instanceof CssReference) {
            errorMessage = ((CssReference)reference).getUnresolvedMessage();
          } else if (reference instanceof EmptyResolveMessageProvider) {
            final String messagePattern = ((EmptyResolveMessageProvider)reference).getUnresolvedMessagePattern();

            try {
              errorMessage = MessageFormat.format(messagePattern, reference.getCanonicalText());
            } catch (IllegalArgumentException e) {
              errorMessage = messagePattern;
            }
          }

          if (errorMessage != null) {
            // References to non-standard properties get the generic error-or-warning highlight,
            // and all others are shown like unknown symbols.
            boolean isWarning = reference instanceof CssIdentifierReference && ((CssIdentifierReference)reference).isNonStandardPropertyReference();
            holder.registerProblem(reference, errorMessage, isWarning?ProblemHighlightType.GENERIC_ERROR_OR_WARNING:ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
          }
        }
      }
    }
  }
}
