/*
 * Builds completion entries for a template's context by finding every Python string literal that
 * references the template and merging the render parameters evaluated at each one. Returns null
 * rather than an empty collection when nothing references the template, and skips literals whose
 * evaluation yields null; duplicates across render calls are kept.
 */
package com.jetbrains.django.model;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.PyLiteralExpression;
import com.jetbrains.python.templateLanguages.TemplateContextProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class DjangoTemplateContextProvider implements TemplateContextProvider {
  @Override
  public Collection<LookupElement> getTemplateContext(PsiFile template) {
    Set<PyLiteralExpression> references = TemplateManager.getReferences(template);
    if (references.isEmpty()) return null;

    Collection<LookupElement> result = new ArrayList<LookupElement>();
    // Collect results for all render calls
    for (PyLiteralExpression reference : references) {
      Set<LookupElement> renderParameters = TemplateParametersEvaluator.getRenderParameters(reference);
      if (renderParameters != null) {
        result.addAll(renderParameters);
      }
    }
    return result;
  }
}
