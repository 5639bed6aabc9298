package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.Collection;

/**
 * Lets another plug-in take part in the new-project-from-server wizard: wrap its steps, add steps after them, and
 * act on the project the wizard opened. The wizard uses the first one registered.
 */
public interface CreateWebProjectWizardContributor {
  ExtensionPointName<CreateWebProjectWizardContributor> EP_NAME =
    ExtensionPointName.create("com.jetbrains.plugins.webDeployment.createWebProjectWizardContributor");

  AbstractWizardStepEx decorateStep(AbstractWizardStepEx step, CreateProjectModel model);

  Collection<? extends AbstractWizardStepEx> createStepsToAppend(CreateProjectModel model);

  void applyToNewProject(Project project, CreateProjectModel model);
}
