// Stand-in for the IDE host: the registered reference providers
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.idea.Registry;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class ReferenceProvidersRegistry {
  private static final Map<Object, PsiReferenceRegistrar> ourRegistrars = Collections.synchronizedMap(new IdentityHashMap<>());

  /** The references that the providers of the registered contributors (com.intellij.psi.referenceContributor) give for the element. */
  public static com.intellij.psi.PsiReference[] getReferencesFromProviders(com.intellij.psi.PsiElement context, Class<?> scope) {
    List<PsiReference> result = new ArrayList<>();
    for (Object contributor : Registry.extensions("com.intellij.psi.referenceContributor")) {
      if (!(contributor instanceof PsiReferenceContributor)) continue;
      PsiReferenceRegistrar registrar = ourRegistrars.computeIfAbsent(contributor, c -> {
        PsiReferenceRegistrar r = new PsiReferenceRegistrar();
        ((PsiReferenceContributor)c).registerReferenceProviders(r);
        return r;
      });
      // Providers run in the order they were registered, since their priorities are dropped at
      // registration, whereas the IDE's registry ranks providers by priority.
      for (Object[] pair : registrar.getRegisteredProviders()) {
        ProcessingContext processingContext = new ProcessingContext();
        if (((ElementPattern<?>)pair[0]).accepts(context, processingContext)) {
          Collections.addAll(result, ((PsiReferenceProvider)pair[1]).getReferencesByElement(context, processingContext));
        }
      }
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }
}
