// Stand-in for the IDE host: the place where reference contributors register their providers, each with its pattern.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;

import java.util.ArrayList;
import java.util.List;

public class PsiReferenceRegistrar {
  public static final double DEFAULT_PRIORITY = 0.0;

  private final List<Object[]> myProviders = new ArrayList<>();

  public void registerReferenceProvider(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider) {
    registerReferenceProvider(pattern, provider, DEFAULT_PRIORITY);
  }

  public void registerReferenceProvider(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider, double priority) {
    myProviders.add(new Object[]{pattern, provider});
  }

  /** The registered pairs of pattern and provider, in the order of registration. */
  public List<Object[]> getRegisteredProviders() {
    return myProviders;
  }
}
