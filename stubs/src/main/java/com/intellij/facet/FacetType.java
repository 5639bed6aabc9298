// Stand-in for the IDE host: a kind of facet.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

/**
 * Keeps a facet kind's key, string id and display name; subclasses create its default
 * configuration and its facets.
 */
public abstract class FacetType<F extends Facet, C extends FacetConfiguration> {
  private final FacetTypeId<F> myId;
  private final String myStringId;
  private final String myPresentableName;

  protected FacetType(FacetTypeId<F> id, String stringId, String presentableName) {
    myId = id;
    myStringId = stringId;
    myPresentableName = presentableName;
  }

  public final FacetTypeId<F> getId() { return myId; }
  public final String getStringId() { return myStringId; }
  public String getPresentableName() { return myPresentableName; }
  public String getDefaultFacetName() { return getPresentableName(); }

  public abstract C createDefaultConfiguration();

  public abstract F createFacet(Module module, String name, C configuration, Facet underlyingFacet);
}
