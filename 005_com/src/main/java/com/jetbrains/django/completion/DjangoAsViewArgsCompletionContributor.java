/*
 * Completes attribute names inside the argument list of an X.as_view(...) call when X is a
 * template-response view class. Two patterns, one for a bare positional argument and one for a
 * keyword argument's name, both feed addViewArgCompletions. In the positional case each name gets
 * a trailing "=" so accepting it produces keyword syntax, and in the keyword case the bare name is
 * offered. The names are the attributes collected from the view class's superclasses.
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
   * Matches the caret token when its parent is a reference that sits directly in a call's argument
   * list, as in a positional argument being typed.
   */
  private static final PsiElementPattern.Capture<PsiElement> positionalArgPattern = PlatformPatterns.psiElement().withParent(
    PlatformPatterns.psiElement(PyReferenceExpression.class).withParent(
      PlatformPatterns.psiElement(PyArgumentList.class).withParent(PyCallExpression.class)));

  /**
   * Matches the caret token directly under a keyword argument inside a call's argument list, that
   * is, the keyword's name.
   */
  private static final PsiElementPattern.Capture<PsiElement> keywordArgPattern = PlatformPatterns.psiElement().withParent(
    PlatformPatterns.psiElement(PyKeywordArgument.class).withParent(
      PlatformPatterns.psiElement(PyArgumentList.class).withParent(PyCallExpression.class)));

  public DjangoAsViewArgsCompletionContributor() {
    extend(CompletionType.BASIC, positionalArgPattern, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters,
                                    ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        addViewArgCompletions(parameters, result, false);
      }
    });
    extend(CompletionType.BASIC, keywordArgPattern, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters,
                                    ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        addViewArgCompletions(parameters, result, true);
      }
    });
  }

  private static void addViewArgCompletions(CompletionParameters parameters, CompletionResultSet result, final boolean keywordArg) {
    if (!DjangoFacet.isPresent(parameters.getPosition())) return;
    // The nearest enclosing call is the one whose argument list the pattern matched.
    final PyCallExpression pyCallExpression = PsiTreeUtil.getParentOfType(parameters.getPosition(), PyCallExpression.class);
    if (pyCallExpression != null && pyCallExpression.getCallee() instanceof PyReferenceExpression) {
      final PyReferenceExpression callee = (PyReferenceExpression) pyCallExpression.getCallee();
      if (callee != null && "as_view".equals(callee.getName())) {
        final PyExpression qualifier = callee.getQualifier();
        if (qualifier != null) {
          // The qualifier is the view class, for example MyView in MyView.as_view(...). Only a
          // class type gives a class whose superclass attributes can be listed.
          final PyType qualifierType = qualifier.getType(TypeEvalContext.slow());
          if (qualifierType instanceof PyClassType) {
            final PyClass qualifierClass = ((PyClassType)qualifierType).getPyClass();
            if (DjangoPsiUtil.isTemplateResponseClass(qualifierClass)) {
              for (PyTargetExpression expr : PySuperClassAttributesCompletionContributor.getSuperClassAttributes(qualifierClass)) {
                String name = expr.getName();
                if (name != null) {
                  // For example, an attribute template_name is offered as "template_name=" at a
                  // positional slot and as "template_name" at a keyword name.
                  if (!keywordArg) {
                    name += "=";
                  }
                  result.addElement(LookupElementBuilder.create(name));
                }
              }
            }
          }
        }
      }
    }
  }
}
