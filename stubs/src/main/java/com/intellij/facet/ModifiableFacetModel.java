// Stand-in for the IDE host: facets to add to a module, added on commit.
package com.intellij.facet;

public interface ModifiableFacetModel {
  void addFacet(Facet facet);

  void commit();
}
