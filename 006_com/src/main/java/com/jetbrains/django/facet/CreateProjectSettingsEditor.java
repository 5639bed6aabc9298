package com.jetbrains.django.facet;

import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * The Django options of "Add framework support": the new project's fields (its name taken from the project's folder),
 * handed to the provider as its settings when the support is added.
 */
public class CreateProjectSettingsEditor extends FrameworkSupportConfigurableBase {
  private final DjangoFacetSupportProvider myProvider;
  private final DjangoProjectCreateWizardPanel myPanel = new DjangoProjectCreateWizardPanel();

  public CreateProjectSettingsEditor(@NotNull DjangoFacetSupportProvider provider, @NotNull FrameworkSupportModel model) {
    super(provider, model);
    myProvider = provider;
    if (model.getProject() != null && model.getProject().getBasePath() != null) {
      myPanel.setProjectName(model.getProject().getBasePath());
    }
  }

  @Override
  public JComponent getComponent() {
    return myPanel;
  }

  @Override
  public void addSupport(@NotNull Module module, @NotNull ModifiableRootModel rootModel) {
    DjangoWizardSettingsHolder settings = new DjangoWizardSettingsHolder();
    myPanel.saveSettings(settings);
    myProvider.setSettingsHolder(settings);
    super.addSupport(module, rootModel);
  }
}
