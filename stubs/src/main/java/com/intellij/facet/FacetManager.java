// Stand-in for the IDE host: the facets of a module.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FacetManager {
  private static final Map<Module, FacetManager> ourManagers = Collections.synchronizedMap(new WeakHashMap<>());
  private final Module myModule;
  private final List<Facet> myFacets = new ArrayList<>();

  private FacetManager(Module module) {
    myModule = module;
  }

  public static FacetManager getInstance(Module module) {
    // Managers sit in a static weak map keyed by module instead of being a module service as in
    // the IDE, and one is made on first ask.
    return ourManagers.computeIfAbsent(module, FacetManager::new);
  }

  public synchronized Facet[] getAllFacets() {
    return myFacets.toArray(new Facet[0]);
  }

  public synchronized <F extends Facet> F getFacetByType(FacetTypeId<F> typeId) {
    for (Facet facet : myFacets) if (facet.getTypeId() == typeId) return (F)facet;
    return null;
  }

  public synchronized <F extends Facet> java.util.Collection<F> getFacetsByType(FacetTypeId<F> typeId) {
    List<F> facets = new ArrayList<>();
    for (Facet facet : myFacets) if (facet.getTypeId() == typeId) facets.add((F)facet);
    return facets;
  }

  public synchronized <F extends Facet, C extends FacetConfiguration> F addFacet(FacetType<F, C> type, String name, C configuration) {
    F facet = type.createFacet(myModule, name, configuration, null);
    myFacets.add(facet);
    return facet;
  }

  public <F extends Facet, C extends FacetConfiguration> F createFacet(FacetType<F, C> type, String name, C configuration, Facet underlyingFacet) {
    return type.createFacet(myModule, name, configuration, underlyingFacet);
  }

  /** A model whose added facets become the module's on commit. */
  public ModifiableFacetModel createModifiableModel() {
    List<Facet> added = new ArrayList<>();
    return new ModifiableFacetModel() {
      @Override
      public void addFacet(Facet facet) {
        added.add(facet);
      }

      @Override
      public void commit() {
        synchronized (FacetManager.this) {
          myFacets.addAll(added);
        }
        added.clear();
      }
    };
  }
}
