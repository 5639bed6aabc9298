// Stand-in for the IDE host: a new-module wizard step showing one framework's options; the made module gets that framework.
package com.intellij.ide.projectWizard;

import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportProviderBase;
import com.intellij.ide.util.newProjectWizard.impl.FrameworkSupportModelBase;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;

public abstract class FrameworkBasedOptionsStep<T extends FrameworkSupportProviderBase, B extends ModuleBuilder> extends ModuleWizardStep {
  private final B myBuilder;
  private final FrameworkSupportConfigurableBase myConfigurable;

  public FrameworkBasedOptionsStep(T provider, B builder, WizardContext context) {
    myBuilder = builder;
    myConfigurable = createConfigurable(provider, new FrameworkSupportModelBase(context.getProject(), builder));
  }

  protected abstract FrameworkSupportConfigurableBase createConfigurable(T provider, FrameworkSupportModelBase model);

  @Override
  public void updateDataModel() {
    myBuilder.addModuleConfigurationUpdater(new ModuleBuilder.ModuleConfigurationUpdater() {
      @Override
      public void update(Module module, ModifiableRootModel rootModel) {
        // Support is added with no library, unlike the real step, which also offers library
        // options and sets up the chosen library.
        myConfigurable.addSupport(module, rootModel);
      }
    });
  }
}
