// Stand-in for the IDE host: the symbol references of an element, from the registered providers
// (com.intellij.psi.symbolReferenceProvider) for the element's language and class, narrowed by the hints.
package com.intellij.model.psi;

import com.intellij.idea.Registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PsiSymbolReferenceService {
  public static PsiSymbolReferenceService getService() {
    return com.intellij.openapi.application.ApplicationManager.getApplication().getService(PsiSymbolReferenceService.class);
  }

  public Collection<? extends PsiSymbolReference> getReferences(PsiExternalReferenceHost element, PsiSymbolReferenceHints hints) {
    List<PsiSymbolReference> result = new ArrayList<>();
    for (Registry.Entry entry : Registry.entries("com.intellij.psi.symbolReferenceProvider")) {
      if (!(entry.instance instanceof PsiSymbolReferenceProvider provider) || !isFor(entry, element)) continue;
      for (PsiSymbolReference reference : provider.getReferences(element, hints)) {
        Class<? extends PsiSymbolReference> referenceClass = hints.getReferenceClass();
        if (referenceClass != null && !referenceClass.isInstance(reference)) continue;
        if (hints.getOffsetInElement() >= 0 && !reference.getRangeInElement().containsOffset(hints.getOffsetInElement())) continue;
        result.add(reference);
      }
    }
    return result;
  }

  public Collection<? extends PsiSymbolReference> getReferences(PsiExternalReferenceHost element) {
    return getReferences(element, new PsiSymbolReferenceHints() { });
  }

  private static boolean isFor(Registry.Entry entry, PsiExternalReferenceHost element) {
    String language = entry.attributes.get("hostLanguage");
    if (language != null && !language.equals(element.getLanguage().getID())) return false;
    String hostClass = entry.attributes.get("hostElementClass");
    if (hostClass == null) return true;
    try {
      return Class.forName(hostClass, false, entry.instance.getClass().getClassLoader()).isInstance(element);
    }
    catch (ClassNotFoundException e) {
      return false;
    }
  }
}
