/*
 * Defines the Django facet type as a singleton that creates the facets and their default
 * configurations. The static helpers build a configuration rooted at the project's base path and
 * attach a new facet to a module through the facet manager.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class DjangoFacetType extends FacetType<DjangoFacet, DjangoFacetConfiguration> {
  /**
   * Shared by the static helpers below and the instance getter.
   */
  public static final DjangoFacetType INSTANCE = new DjangoFacetType();

  private DjangoFacetType() {
    // The type id matches DjangoFacet.ID, so facet lookups by type find facets made here.
    super(DjangoFacet.ID, "django", "Django");
  }

  public static DjangoFacetType getInstance() {
    return INSTANCE;
  }

  @Override
  public DjangoFacetConfiguration createDefaultConfiguration() {
    return new DjangoFacetConfiguration();
  }

  @Override
  public DjangoFacet createFacet(Module module, String name, DjangoFacetConfiguration configuration, Facet underlyingFacet) {
    return new DjangoFacet(this, module, name, configuration);
  }

  /** The configuration of a new facet: the project root is the project's folder. */
  public static DjangoFacetConfiguration createDefaultConfiguration(Project project) {
    DjangoFacetConfiguration configuration = INSTANCE.createDefaultConfiguration();
    // Only the root path is set; the settings and manage paths keep their configuration defaults.
    configuration.setProjectRootPath(project.getBasePath());
    return configuration;
  }

  public static DjangoFacet createDjangoFacet(Module module, DjangoFacetConfiguration configuration) {
    // The facet is named after the type's presentable name.
    return FacetManager.getInstance(module).addFacet(INSTANCE, INSTANCE.getPresentableName(), configuration);
  }
}
