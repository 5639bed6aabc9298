/*
 * Offers key completion inside the template engine dicts of Django settings. It acts only when the
 * caret's string literal lies inside one of the module's template dicts and sits in a key-value
 * pair. At the top level of that dict it offers the engine key names not yet used. Inside the dict
 * held by an OPTIONS key of that same dict it offers the context processors key if it is missing.
 */
package com.jetbrains.django.model.modelApi.templates;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class DjangoTemplateEngineCompletionContributor extends CompletionContributor {
  /**
   * The only key offered inside an OPTIONS dict.
   */
  static final String CONTEXT_PROCESSORS_KEY = "context_processors";

  @Override
  public void fillCompletionVariants(
    @NotNull CompletionParameters parameters,
    @NotNull CompletionResultSet result
  ) {
    final PsiElement position = parameters.getOriginalPosition();
    if (position == null) return;
    // Only string literals are completed; the original position's parent must itself be the
    // literal.
    final PyStringLiteralExpression strLiteral = PyUtil.as(position.getParent(), PyStringLiteralExpression.class);
    if (strLiteral == null) return;

    final PyFile file = PyUtil.as(parameters.getOriginalFile(), PyFile.class);
    if (file == null) return;
    // A module is required because template dicts are looked up per module.
    final Module module = ModuleUtilCore.findModuleForPsiElement(position);
    if (module == null) return;

    // The first template dict that contains the literal, counting the literal itself, is the one
    // completed against.
    final Optional<PyDictLiteralExpression> optDict = DjangoSettingsPy
      .getTemplateDicts(module)
      .stream()
      .filter(o -> PsiTreeUtil.isAncestor(o, strLiteral, false))
      .findFirst();

    if (!optDict.isPresent()) return;

    final PyDictLiteralExpression templatesDict = optDict.get();

    // A literal outside a key-value pair, such as a bare list item, gets no suggestions.
    if (strLiteral.getParent() instanceof PyKeyValueExpression) {
      final PyKeyValueExpression keyValue = (PyKeyValueExpression)strLiteral.getParent();
      fillDictKeys(
        templatesDict,
        keyValue,
        DjangoTemplateEngineKey.names(),
        Sets.newHashSet(CONTEXT_PROCESSORS_KEY),
        result
      );
    }
  }

  private static void fillDictKeys(
    @NotNull final PyDictLiteralExpression templatesDict,
    @NotNull final PyKeyValueExpression keyValue,
    @NotNull final Set<String> firstLevelKeywords,
    @NotNull final Set<String> optionLevelKeywords,
    @NotNull final CompletionResultSet completionResultSet
  ) {
    // The dict that directly holds the pair decides which keyword set applies.
    final PyDictLiteralExpression keys = PyUtil.as(keyValue.getParent(), PyDictLiteralExpression.class);
    if (keys == null) return;
    // Example: in {'BACKEND': ..., 'DIRS': []} a new key gets every engine key name except BACKEND
    // and DIRS.
    if (keys.equals(templatesDict)) {
      fillUnused(firstLevelKeywords, completionResultSet, keys.getElements());
    }
    else {
      // A nested dict counts only when it is the value of an OPTIONS key placed directly in the
      // template dict; deeper dicts get nothing.
      final PyKeyValueExpression option = PyUtil.as(keys.getParent(), PyKeyValueExpression.class);
      if (option != null && "OPTIONS".equals(PyEvaluator.evaluate(option.getKey(), String.class))) {
        if (option.getParent().equals(templatesDict)) {
          fillUnused(optionLevelKeywords, completionResultSet, keys.getElements());
        }
      }
    }
  }

  private static void fillUnused(Set<String> allKeywords, CompletionResultSet set, PyKeyValueExpression... elements) {
    // Keys that do not evaluate to a string become null here and so remove nothing.
    final Set<String> usedKeywords = Arrays
      .stream(elements)
      .map(o -> (String)PyEvaluator.evaluate(o.getKey(), String.class))
      .collect(Collectors.toSet());
    // A copy is taken so the caller's keyword set is not changed by removeAll.
    final Set<String> resultKeywords = new HashSet<>(allKeywords);
    resultKeywords.removeAll(usedKeywords);
    set.addAllElements(
      resultKeywords
        .stream()
        .map(LookupElementBuilder::create)
        .collect(Collectors.toList())
    );
  }
}
