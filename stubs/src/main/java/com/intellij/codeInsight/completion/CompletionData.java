// Stand-in for the IDE host: the old per-file-type completion variants
package com.intellij.codeInsight.completion;

/**
 * This stub registers nothing and returns fixed prefixes, where the IDE computes them from the
 * element's text.
 */
public class CompletionData {
  public void declareFinalScope(Class<?> scopeClass) { }
  public static com.intellij.codeInsight.lookup.LookupItem objectToLookupItem(Object object) { return new com.intellij.codeInsight.lookup.LookupItem(); }
  public void registerVariant(CompletionVariant variant) { }
  public String findPrefix(com.intellij.psi.PsiElement insertedElement, int offset) { return ""; }
  public static String getReferencePrefix(com.intellij.psi.PsiElement insertedElement, int offset) { return null; }
  public static String findPrefixDefault(com.intellij.psi.PsiElement insertedElement, int offset, Object trimStart) { return ""; }
}
