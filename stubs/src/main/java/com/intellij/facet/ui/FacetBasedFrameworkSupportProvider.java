// Stand-in for the IDE host: a framework added to a module as a facet of its type.
package com.intellij.facet.ui;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.facet.ModifiableFacetModel;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportProviderBase;
import com.intellij.ide.util.frameworkSupport.FrameworkVersion;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;

public abstract class FacetBasedFrameworkSupportProvider<F extends Facet> extends FrameworkSupportProviderBase {
  private final FacetType<F, ?> myFacetType;

  protected FacetBasedFrameworkSupportProvider(FacetType<F, ?> facetType) {
    myFacetType = facetType;
  }

  protected abstract void setupConfiguration(F facet, ModifiableRootModel rootModel, FrameworkVersion version);

  protected void onFacetCreated(F facet, ModifiableRootModel rootModel, FrameworkVersion version) {
  }

  /** A facet of the type with its default configuration, set up, added to the module, then reported created. */
  @Override
  protected void addSupport(Module module, ModifiableRootModel rootModel, FrameworkVersion version) {
    F facet = createFacet(module, myFacetType);
    setupConfiguration(facet, rootModel, version);
    ModifiableFacetModel model = FacetManager.getInstance(module).createModifiableModel();
    model.addFacet(facet);
    model.commit();
    onFacetCreated(facet, rootModel, version);
  }

  private static <F extends Facet, C extends com.intellij.facet.FacetConfiguration> F createFacet(Module module, FacetType<F, C> type) {
    return FacetManager.getInstance(module).createFacet(type, type.getDefaultFacetName(), type.createDefaultConfiguration(), null);
  }
}
