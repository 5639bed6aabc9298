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
}
