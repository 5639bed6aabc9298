/*
 * A wizard options step that shows the Django framework settings for a DjangoModuleBuilder. It
 * passes a fresh DjangoFacetSupportProvider and the builder to the generic framework step, and
 * returns a CreateProjectSettingsEditor as the configurable editing those settings.
 */
package com.jetbrains.django;

import com.intellij.ide.projectWizard.FrameworkBasedOptionsStep;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase;
import com.intellij.ide.util.newProjectWizard.impl.FrameworkSupportModelBase;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.jetbrains.django.facet.CreateProjectSettingsEditor;
import com.jetbrains.django.facet.DjangoFacetSupportProvider;

public class DjangoOptionsStep extends FrameworkBasedOptionsStep<DjangoFacetSupportProvider, DjangoModuleBuilder> {
  public DjangoOptionsStep(DjangoModuleBuilder builder, WizardContext context) {
    // Each step gets its own provider instance rather than a shared one.
    super(new DjangoFacetSupportProvider(), builder, context);
  }

  @Override
  protected FrameworkSupportConfigurableBase createConfigurable(DjangoFacetSupportProvider provider, FrameworkSupportModelBase model) {
    return new CreateProjectSettingsEditor(provider, model);
  }
}
