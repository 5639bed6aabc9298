/*
 * Adds a Django variant of the Python module builder to the new-module wizard. It appears under
 * the Python builder's presentable name as its parent group. Its framework options come from a
 * DjangoOptionsStep, and it adds no further wizard steps.
 */
package com.jetbrains.django;

import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.jetbrains.python.module.PythonModuleBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoModuleBuilder extends PythonModuleBuilder {
  @Nullable
  public String getBuilderId() {
    return "Django";
  }

  @Override
  public String getPresentableName() {
    return "Django";
  }

  @Override
  public String getParentGroup() {
    return super.getPresentableName();
  }

  @Nullable
  @Override
  public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
    return new DjangoOptionsStep(this, context);
  }

  @Override
  public ModuleWizardStep[] createWizardSteps(@NotNull WizardContext wizardContext, @NotNull ModulesProvider modulesProvider) {
    // No extra steps are added, so the options step is the only Django-specific page.
    return ModuleWizardStep.EMPTY_ARRAY;
  }
}
