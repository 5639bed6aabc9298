// Stand-in for the IDE host: a kind of module that the new-module wizard makes; the wizard's steps hand on updaters that configure the made module.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class ModuleBuilder {
  private final List<ModuleConfigurationUpdater> myUpdaters = new ArrayList<>();

  public abstract static class ModuleConfigurationUpdater {
    public abstract void update(Module module, ModifiableRootModel rootModel);
  }

  public String getBuilderId() {
    return null;
  }

  public abstract String getPresentableName();

  public String getParentGroup() {
    return null;
  }

  public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
    return null;
  }

  public ModuleWizardStep[] createWizardSteps(WizardContext wizardContext, ModulesProvider modulesProvider) {
    return ModuleWizardStep.EMPTY_ARRAY;
  }

  public void addModuleConfigurationUpdater(ModuleConfigurationUpdater updater) {
    myUpdaters.add(updater);
  }

  /** Configures the made module: the updaters that the wizard's steps handed on, in their order. */
  public void setupRootModel(Module module, ModifiableRootModel rootModel) {
    for (ModuleConfigurationUpdater updater : myUpdaters) updater.update(module, rootModel);
  }
}
