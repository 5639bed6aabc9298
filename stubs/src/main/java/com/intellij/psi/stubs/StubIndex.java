// Stand-in for the IDE host: the stub indexes; no files are indexed here, so a lookup finds nothing.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;
import java.util.List;

public class StubIndex {
  private static final StubIndex INSTANCE = new StubIndex();

  public static StubIndex getInstance() {
    return INSTANCE;
  }

  public <K, Psi> Collection<Psi> get(StubIndexKey<K, Psi> indexKey, K key, Project project, GlobalSearchScope scope) {
    return List.of();
  }

  /** Each key of the index (none are indexed here). */
  public <K> boolean processAllKeys(StubIndexKey<K, ?> indexKey, Project project, com.intellij.util.Processor<? super K> processor) {
    return true;
  }

  public <K, Psi extends com.intellij.psi.PsiElement> boolean processElements(StubIndexKey<K, Psi> indexKey, K key, Project project,
                                                                              GlobalSearchScope scope, Class<Psi> requiredClass,
                                                                              com.intellij.util.Processor<? super Psi> processor) {
    // The requiredClass argument goes unused here, while the platform checks each indexed element
    // against it.
    for (Psi psi : get(indexKey, key, project, scope)) if (!processor.process(psi)) return false;
    return true;
  }

  public static <K, Psi extends com.intellij.psi.PsiElement> Collection<Psi> getElements(StubIndexKey<K, Psi> indexKey, K key, Project project,
                                                                                         GlobalSearchScope scope, Class<Psi> requiredClass) {
    return getInstance().get(indexKey, key, project, scope);
  }
}
