/*
 * Offers attribute names as code completion inside the argument list of a call to as_view on a
 * class. Two patterns feed one helper, addViewArgCompletions, and the only difference between them
 * is whether "=" is appended to each name. The helper stops unless a Django facet is present, the
 * callee is a qualified reference named as_view, and the qualifier's type is a class accepted by
 * DjangoPsiUtil.isTemplateResponseClass. It then lists that class's superclass attributes as
 * lookup items.
 */
package com.jetbrains.django.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.codeInsight.completion.PySuperClassAttributesCompletionContributor;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;

public class DjangoAsViewArgsCompletionContributor extends CompletionContributor {
  /**
   * Matches a leaf inside a plain reference that sits directly in a call's argument list, such as
   * the caret in MyView.as_view(templ).
   */
  private static final PsiElementPattern.Capture<PsiElement> positionalArgPattern;
  /**
   * Matches a leaf whose direct parent is a keyword argument of a call; names offered here get no
   * "=" because the keyword argument already supplies one.
   */
  private static final PsiElementPattern.Capture<PsiElement> keywordArgPattern;

  static {
    positionalArgPattern = PlatformPatterns.psiElement().withParent(PlatformPatterns.psiElement(PyReferenceExpression.class).withParent(PlatformPatterns.psiElement(PyArgumentList.class).withParent(PyCallExpression.class)));
    keywordArgPattern = PlatformPatterns.psiElement().withParent(PlatformPatterns.psiElement(PyKeywordArgument.class).withParent(PlatformPatterns.psiElement(PyArgumentList.class).withParent(PyCallExpression.class)));
  }

  /**
   * Registers both providers for basic completion, and each one passes a flag telling the helper
   * whether "=" must be added.
   */
  public DjangoAsViewArgsCompletionContributor() {
    extend(CompletionType.BASIC, positionalArgPattern,
            new CompletionProvider<CompletionParameters>() {
              protected void addCompletions(@NotNull CompletionParameters parameters,
                                            ProcessingContext context,
                                            @NotNull CompletionResultSet result) {
                addViewArgCompletions(parameters, result, false);
              }
            }
    );
    extend(CompletionType.BASIC, keywordArgPattern,
            new CompletionProvider<CompletionParameters>() {
              protected void addCompletions(@NotNull CompletionParameters parameters,
                                            ProcessingContext context,
                                            @NotNull CompletionResultSet result) {
                addViewArgCompletions(parameters, result, true);
              }
            }
    );
  }

  /**
   * For MyView.as_view(templ) where a superclass defines template_name, the reference case offers
   * "template_name=" and the keyword case offers "template_name".
   */
  private static void addViewArgCompletions(CompletionParameters parameters,
                                            CompletionResultSet result,
                                            boolean isKeywordArg) {
    // Without a Django facet for the completion position, no suggestions are made.
    if (!DjangoFacet.isPresent(parameters.getPosition())) {
      return;
    }

    PyCallExpression call = PsiTreeUtil.getParentOfType(parameters.getPosition(), PyCallExpression.class);
    // Only a named callee can be compared with as_view, so calls through other callee expressions
    // are skipped.
    if (call == null || !(call.getCallee() instanceof PyReferenceExpression)) return;
    PyReferenceExpression callee = (PyReferenceExpression)call.getCallee();
    if (callee == null || !"as_view".equals(callee.getName())) return;
    PyExpression qualifier = callee.getQualifier();
    // An unqualified as_view(...) has no class to inspect, so it yields nothing.
    if (qualifier == null) return;
    PyType type = TypeEvalContext.userInitiated(call.getProject(), call.getContainingFile()).getType(qualifier);
    // The qualifier's type decides which attributes are offered; types that are not PyClassType,
    // including unresolved ones, stop here.
    if (!(type instanceof PyClassType)) return;
    PyClass cls = ((PyClassType)type).getPyClass();
    if (!DjangoPsiUtil.isTemplateResponseClass(cls)) return;

    // Each named attribute target found in the superclasses becomes one lookup item, and targets
    // without a name are skipped.
    for (PyTargetExpression expression : PySuperClassAttributesCompletionContributor.getSuperClassAttributes(cls)) {
      String name = expression.getName();
      if (name == null) continue;
      // A bare name gets "=" so that accepting it turns the text into a keyword argument, e.g.
      // template_name becomes template_name=.
      if (!isKeywordArg) name = name + "=";
      result.addElement(LookupElementBuilder.create(name));
    }
  }
}
