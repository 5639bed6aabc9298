// Stand-in for the IDE host: a framework's options in the Add Framework Support dialog; adding hands on to its provider.
package com.intellij.ide.util.frameworkSupport;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;

import javax.swing.JComponent;

public class FrameworkSupportConfigurableBase {
  private final FrameworkSupportProviderBase myProvider;
  private final FrameworkSupportModel myModel;

  public FrameworkSupportConfigurableBase(FrameworkSupportProviderBase provider, FrameworkSupportModel model) {
    myProvider = provider;
    myModel = model;
  }

  public JComponent getComponent() {
    return null;
  }

  public FrameworkSupportModel getFrameworkSupportModel() {
    return myModel;
  }

  public FrameworkVersion getSelectedVersion() {
    return null;
  }

  public void addSupport(Module module, ModifiableRootModel rootModel) {
    myProvider.addSupport(module, rootModel, getSelectedVersion());
  }
}
