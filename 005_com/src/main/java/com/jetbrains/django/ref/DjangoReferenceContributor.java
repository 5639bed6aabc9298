/*
 * Registers the Django reference providers with the platform. Python string literals get
 * view-method, template, settings and relation references; template member names get template-file
 * references; member expressions get view-method references; and XML attribute values get
 * static-file references.
 */
package com.jetbrains.django.ref;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.xml.XmlAttributeValue;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberNameImpl;
import com.jetbrains.django.lang.template.ref.DjangoStaticReferenceProvider;
import com.jetbrains.django.lang.template.ref.DjangoTemplateFileReferenceProvider;
import com.jetbrains.django.lang.template.ref.DjangoTemplateViewMethodReferenceProvider;
import com.jetbrains.python.psi.PyStringLiteralExpression;

public class DjangoReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement (PyStringLiteralExpression.class), new ViewMethodReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement (DjangoMemberNameImpl.class), new DjangoTemplateFileReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement (DjangoMemberExpressionImpl.class), new DjangoTemplateViewMethodReferenceProvider());
    // Registering on a pattern already used adds another provider alongside the earlier ones, so
    // one string literal can receive references from all four providers registered for it.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement (PyStringLiteralExpression.class), new DjangoTemplateReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement (PyStringLiteralExpression.class), new SettingsPyReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement (PyStringLiteralExpression.class), new DjangoRelationsReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(XmlAttributeValue.class), new DjangoStaticReferenceProvider());
  }
}
