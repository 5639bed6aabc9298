/*
 * Describes the App Engine facet kind to the facet framework through one shared instance, which
 * creates facets and their empty configurations. Static helpers fill a new configuration's project
 * root and attach a facet to a module.
 */
package com.jetbrains.appengine.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class AppEngineFacetType extends FacetType<AppEngineFacet, AppEngineFacetConfiguration> {
  public static final AppEngineFacetType INSTANCE = new AppEngineFacetType();

  private AppEngineFacetType() {
    // Uses the facet's ID so lookups by that key find facets of this type; the presentable name
    // given here also names facets made by createAppEngineFacet.
    super(AppEngineFacet.ID, "appengine", "Google App Engine");
  }

  public static AppEngineFacetType getInstance() {
    return INSTANCE;
  }

  @Override
  public AppEngineFacetConfiguration createDefaultConfiguration() {
    return new AppEngineFacetConfiguration();
  }

  @Override
  public AppEngineFacet createFacet(Module module, String name, AppEngineFacetConfiguration configuration, Facet underlyingFacet) {
    return new AppEngineFacet(this, module, name, configuration);
  }

  /** The configuration of a new facet: the application root is the project's folder. */
  public static AppEngineFacetConfiguration getDefaultConfiguration(Project project) {
    AppEngineFacetConfiguration configuration = INSTANCE.createDefaultConfiguration();
    configuration.setProjectRoot(project.getBasePath());
    return configuration;
  }

  public static AppEngineFacet createAppEngineFacet(Module module, AppEngineFacetConfiguration configuration) {
    // The new facet is named after the type's presentable name, "Google App Engine", and gets the
    // given configuration.
    return FacetManager.getInstance(module).addFacet(INSTANCE, INSTANCE.getPresentableName(), configuration);
  }
}
