// Stand-in for the IDE host: a framework that the Add Framework Support dialog can add to a module.
package com.intellij.ide.util.frameworkSupport;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.roots.ModifiableRootModel;

public abstract class FrameworkSupportProviderBase {
  public abstract boolean isEnabledForModuleType(ModuleType moduleType);

  public abstract FrameworkSupportConfigurableBase createConfigurable(FrameworkSupportModel model);

  protected abstract void addSupport(Module module, ModifiableRootModel rootModel, FrameworkVersion version);
}
