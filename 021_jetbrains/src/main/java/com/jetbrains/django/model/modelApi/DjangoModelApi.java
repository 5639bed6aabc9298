package com.jetbrains.django.model.modelApi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoUtil;

import java.util.ArrayList;
import java.util.List;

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

  /** The model of the element's module. */
  public DjangoModelApi(@NotNull PsiElement element) throws NoDjangoModuleException {
    Module module = ModuleUtil.findModuleForPsiElement(element);
    if (module == null || !DjangoFacet.isPresent(module)) throw new NoDjangoModuleException("No Django module for " + element);
    myModule = module;
  }

  /** The model classes of the project: the top-level classes of its models.py files that descend from Django's Model. */
  @NotNull
  public List<DjangoModelClass> getModelClasses() {
    List<DjangoModelClass> result = new ArrayList<DjangoModelClass>();
    Project project = myModule.getProject();
    for (PsiFile file : FilenameIndex.getFilesByName(project, "models.py", GlobalSearchScope.projectScope(project))) {
      if (!(file instanceof PyFile)) continue;
      for (PyClass pyClass : ((PyFile)file).getTopLevelClasses()) {
        if (DjangoModel.isDjangoModelDescendant(pyClass)) result.add(new DjangoModelClass(pyClass));
      }
    }
    return result;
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
