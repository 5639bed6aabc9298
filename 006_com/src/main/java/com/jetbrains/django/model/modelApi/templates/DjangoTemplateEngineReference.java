/*
 * Gives a string literal a soft reference to a template engine dict of its module. Resolving
 * compares the literal's value with each dict's name string and returns the first matching
 * expression. Completion variants are all those names. Dicts with no usable name are left out of
 * both.
 */
package com.jetbrains.django.model.modelApi.templates;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.python.PyStringLiteralReference;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.StringLiteralExpression;

import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DjangoTemplateEngineReference extends PyStringLiteralReference {
  DjangoTemplateEngineReference(@NotNull final StringLiteralExpression element) {
    super(element);
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    // The value is compared as is, so names must match exactly.
    final String value = myStringLiteral.getStringValue();
    final Stream<Pair<String, PyExpression>> stream = getTemplateDictsAsStream();
    // Without a module there is nothing to search and the reference stays unresolved.
    if (stream == null) return null;

    final Optional<Pair<String, PyExpression>> dict = stream
      .filter(o -> o.first.equals(value))
      .findFirst();

    // The first dict with an equal name wins when names repeat.
    return dict.map(pair -> pair.second).orElse(null);
  }

  @Nullable
  private Stream<Pair<String, PyExpression>> getTemplateDictsAsStream() {
    final Module module = ModuleUtilCore.findModuleForPsiElement(myElement);
    // Null signals no module, which both callers map to an empty answer.
    if (module == null) return null;

    // clean of bad dicts
    return PyDjangoTemplatesEngineDict
      .getDicts(module)
      .stream()
      .map(o -> o.getNameStringAndExpression())
      .filter(o -> o != null);
  }

  @Override
  public boolean isSoft() {
    // A soft reference is not reported as an error when it fails to resolve.
    return true;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final Stream<Pair<String, PyExpression>> stream = getTemplateDictsAsStream();
    if (stream == null) return PsiReference.EMPTY_ARRAY;

    // Each call builds a new stream because a stream can be consumed only once.
    return stream
      .map(o -> o.first)
      .toArray();
  }
}
