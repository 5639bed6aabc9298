package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.sdk.PythonSdkType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells whether the Django of the element's module is 1.{minor} or later.
 */
class DjangoVersionObtainer {
  /**
   * @return null when the version is unknown (no module, no SDK or no Django installed in it)
   */
  @Nullable
  Boolean getIsDjangoVersionOrMore(int minor, @NotNull PsiElement element) {
    final Module module = ModuleUtil.findModuleForPsiElement(element);
    if (module == null) {
      return null;
    }
    try {
      final PyPackage django = PyPackageManager.getInstance(PythonSdkType.findPythonSdk(module)).findPackage("django", false);
      if (django == null) {
        return null;
      }
    }
    catch (ExecutionException e) {
      return null;
    }
    return DjangoUtil.isDjangoVersion(module, minor, Integer.MAX_VALUE);
  }
}
