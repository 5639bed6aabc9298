// Stand-in for the IDE host: a combo box of the project's modules.
package com.intellij.application.options;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import javax.swing.JComboBox;

public class ModulesComboBox extends JComboBox<Module> {
  public void fillModules(Project project) {
    removeAllItems();
    for (Module module : ModuleManager.getInstance(project).getModules()) addItem(module);
  }

  public Module getSelectedModule() {
    return (Module)getSelectedItem();
  }

  public void setSelectedModule(Module module) {
    setSelectedItem(module);
  }
}
