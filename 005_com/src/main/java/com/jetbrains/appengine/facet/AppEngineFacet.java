/*
 * Attaches App Engine support to a module as a facet and offers static lookups. Each helper
 * resolves the module's facet through FacetManager by the ID key. Each returns null or false when
 * the module, the element or the facet is absent.
 */
package com.jetbrains.appengine.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetTypeId;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * App Engine support attached to a module.
 */
public class AppEngineFacet extends Facet<AppEngineFacetConfiguration> {
  /**
   * The key getInstance looks facets up by; AppEngineFacetType registers under the same key, so
   * facets it creates are found here.
   */
  public static final FacetTypeId<AppEngineFacet> ID = new FacetTypeId<AppEngineFacet>("appengine");

  public AppEngineFacet(AppEngineFacetType facetType, Module module, String name, AppEngineFacetConfiguration configuration) {
    // The trailing null means the facet has no underlying facet.
    super(facetType, module, name, configuration, null);
  }

  @Nullable
  public static AppEngineFacet getInstance(@Nullable Module module) {
    return module == null ? null : FacetManager.getInstance(module).getFacetByType(ID);
  }

  /** The configuration of the module's facet, or null without one. */
  @Nullable
  public static AppEngineFacetConfiguration getConfig(@Nullable Module module) {
    AppEngineFacet facet = getInstance(module);
    return facet == null ? null : facet.getConfiguration();
  }

  public static boolean isPresent(@Nullable Module module) {
    return getInstance(module) != null;
  }

  /** Whether the module holding the element has App Engine. */
  public static boolean isPresent(PsiElement element) {
    return element != null && isPresent(ModuleUtil.findModuleForPsiElement(element));
  }
}
