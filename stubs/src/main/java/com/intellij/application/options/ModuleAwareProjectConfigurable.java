// Stand-in for the IDE host: a project settings page with one page per module (the first module's page is shown here).
package com.intellij.application.options;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;

import javax.swing.*;

public abstract class ModuleAwareProjectConfigurable<T extends UnnamedConfigurable> implements Configurable {
  private final Project myProject;
  private final String myDisplayName;
  private final String myHelpTopic;
  private T myModuleConfigurable;

  public ModuleAwareProjectConfigurable(Project project, String displayName, String helpTopic) {
    myProject = project;
    myDisplayName = displayName;
    myHelpTopic = helpTopic;
  }

  protected abstract T createModuleConfigurable(Module module);

  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public String getHelpTopic() {
    return myHelpTopic;
  }

  @Override
  public JComponent createComponent() {
    Module[] modules = ModuleManager.getInstance(myProject).getModules();
    if (modules.length == 0) return new JPanel();
    myModuleConfigurable = createModuleConfigurable(modules[0]);
    // A module page that is only an UnnamedConfigurable gets an empty panel in this stub and is
    // never applied or reset; the IDE platform drives any UnnamedConfigurable directly.
    return myModuleConfigurable instanceof Configurable page ? page.createComponent() : new JPanel();
  }

  @Override
  public boolean isModified() {
    return myModuleConfigurable instanceof Configurable page && page.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    if (myModuleConfigurable instanceof Configurable page) page.apply();
  }

  @Override
  public void reset() {
    if (myModuleConfigurable instanceof Configurable page) page.reset();
  }
}
