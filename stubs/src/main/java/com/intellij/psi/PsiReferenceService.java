// Stand-in for the IDE host: the references of an element.
package com.intellij.psi;

import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;

public class PsiReferenceService {
  private static final PsiReferenceService ourInstance = new PsiReferenceService();

  public static PsiReferenceService getService() {
    return ourInstance;
  }

  /** The references that the registered contributors' providers give for the element. */
  public PsiReference[] getContributedReferences(PsiElement element) {
    return ReferenceProvidersRegistry.getReferencesFromProviders(element, null);
  }
}
