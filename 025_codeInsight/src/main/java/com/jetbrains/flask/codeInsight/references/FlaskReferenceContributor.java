/*
 * Registers the two Flask reference providers: Python string literals go to FlaskReferenceProvider
 * and template string literals to FlaskTemplateReferenceProvider. This registration is what lets
 * each provider cast the element it receives to its own literal type.
 */
package com.jetbrains.flask.codeInsight.references;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.templateLanguages.psi.TemplateStringLiteral;

public class FlaskReferenceContributor extends PsiReferenceContributor {
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(PyStringLiteralExpression.class), new FlaskReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(TemplateStringLiteral.class), new FlaskTemplateReferenceProvider());
  }
}
