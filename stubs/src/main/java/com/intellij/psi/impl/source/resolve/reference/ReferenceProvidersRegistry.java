// Stand-in for the IDE host: the registered reference providers
package com.intellij.psi.impl.source.resolve.reference;

public class ReferenceProvidersRegistry {
  public static com.intellij.psi.PsiReference[] getReferencesFromProviders(com.intellij.psi.PsiElement context, Class<?> scope) { return new com.intellij.psi.PsiReference[0]; }
}
