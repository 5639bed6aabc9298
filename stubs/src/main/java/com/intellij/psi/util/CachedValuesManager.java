// Stand-in for the IDE host: cached values; there are no PSI changes to track here, so a value is computed on each call.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

public class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();

  public static CachedValuesManager getManager(Project project) {
    return INSTANCE;
  }

  public <T> T getCachedValue(Object dataHolder, Key<CachedValue<T>> key, CachedValueProvider<T> provider, boolean trackValue) {
    CachedValueProvider.Result<T> result = provider.compute();
    return result == null ? null : result.getValue();
  }

  /** A value that the provider computes on each read. */
  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider) {
    return () -> {
      CachedValueProvider.Result<T> result = provider.compute();
      return result == null ? null : result.getValue();
    };
  }

  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider, boolean trackValue) {
    return createCachedValue(provider);
  }

  /** The value the provider computes for that element (static form). */
  public static <T> T getCachedValue(com.intellij.psi.PsiElement psi, CachedValueProvider<T> provider) {
    CachedValueProvider.Result<T> result = provider.compute();
    return result == null ? null : result.getValue();
  }

  /** The value the provider computes for that holder. */
  public <T> T getCachedValue(Object dataHolder, CachedValueProvider<T> provider) {
    CachedValueProvider.Result<T> result = provider.compute();
    return result == null ? null : result.getValue();
  }
}
