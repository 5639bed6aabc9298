package com.jetbrains.django.model.modelApi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Django project model of a module with the Django facet.
 */
public class DjangoModelApi {
  @NotNull
  private final Module myModule;

  private DjangoModelApi(@NotNull Module module) {
    myModule = module;
  }

  /** The model of the element's module, or null when the module has no Django facet. */
  @Nullable
  public static DjangoModelApi create(@Nullable PsiElement element) {
    Module module = element == null ? null : ModuleUtil.findModuleForPsiElement(element);
    return module != null && DjangoFacet.isPresent(module) ? new DjangoModelApi(module) : null;
  }

  /** Whether the module's Django is 1.{minor} or later. */
  public boolean isDjangoVersionAtLeast(int minor) {
    return DjangoUtil.isDjangoVersion(myModule, minor, Integer.MAX_VALUE);
  }
}
