/*
 * Finds the Django facet of a module, of the module holding a PSI element, or of any module in a
 * project. Null modules or elements give a null facet or false.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetTypeId;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * Django support attached to a module.
 */
public class DjangoFacet extends Facet<DjangoFacetConfiguration> {
  /**
   * The facet type and every lookup share this single type id.
   */
  public static final FacetTypeId<DjangoFacet> ID = new FacetTypeId<DjangoFacet>("django");

  public DjangoFacet(DjangoFacetType facetType, Module module, String name, DjangoFacetConfiguration configuration) {
    super(facetType, module, name, configuration, null);
  }

  @Nullable
  public static DjangoFacet getInstance(@Nullable Module module) {
    // A facet is found only through its type id, so a module has at most one facet that these
    // lookups return.
    return module == null ? null : FacetManager.getInstance(module).getFacetByType(ID);
  }

  /** The Django facet of the module holding the element. */
  @Nullable
  public static DjangoFacet getInstance(@Nullable PsiElement element) {
    // An element outside any module gives a null module, and the overload then returns null.
    return element == null ? null : getInstance(ModuleUtil.findModuleForPsiElement(element));
  }

  public static boolean isPresent(@Nullable Module module) {
    return getInstance(module) != null;
  }

  /** Whether the module holding the element has Django. */
  public static boolean isPresent(PsiElement element) {
    return element != null && isPresent(ModuleUtil.findModuleForPsiElement(element));
  }

  /** Whether any module of the element's project has Django. */
  public static boolean isInProject(PsiElement element) {
    return element != null && isInProject(element.getProject());
  }

  public static boolean isInProject(Project project) {
    // Stops at the first module with the facet; a project with no modules gives false.
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (isPresent(module)) return true;
    }
    return false;
  }
}
