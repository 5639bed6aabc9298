// Stand-in for the IDE host: a framework's settings attached to a module.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

/**
 * Holds the type, module, name, configuration and underlying facet given at construction; the type
 * id is read from the type.
 */
public class Facet<C extends FacetConfiguration> {
  private final FacetType myFacetType;
  private final Module myModule;
  private final String myName;
  private final C myConfiguration;
  private final Facet myUnderlyingFacet;

  public Facet(FacetType facetType, Module module, String name, C configuration, Facet underlyingFacet) {
    myFacetType = facetType;
    myModule = module;
    myName = name;
    myConfiguration = configuration;
    myUnderlyingFacet = underlyingFacet;
  }

  public FacetType getType() { return myFacetType; }
  public FacetTypeId getTypeId() { return myFacetType.getId(); }
  public Module getModule() { return myModule; }
  public String getName() { return myName; }
  public C getConfiguration() { return myConfiguration; }
  public Facet getUnderlyingFacet() { return myUnderlyingFacet; }
}
