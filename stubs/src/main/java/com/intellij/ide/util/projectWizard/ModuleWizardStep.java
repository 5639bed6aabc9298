// Stand-in for the IDE host: one step of the new-module wizard.
package com.intellij.ide.util.projectWizard;

public abstract class ModuleWizardStep {
  public static final ModuleWizardStep[] EMPTY_ARRAY = new ModuleWizardStep[0];

  /** Hands what the step's options hold on to the module being made. */
  public abstract void updateDataModel();
}
