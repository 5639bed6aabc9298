// Stand-in for the IDE host: the modules of a project (the start makes one, rooted at the project folder).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {
  private final List<Module> myModules = new ArrayList<>();
  private final Project myProject;

  public ModuleManager(Project project) {
    myProject = project;
  }

  public static ModuleManager getInstance(Project project) {
    return project.getService(ModuleManager.class);
  }

  public Module newModule(String name) {
    Module module = new Module() {
      @Override public String getName() { return name; }
      @Override public Project getProject() { return myProject; }
      @Override public String toString() { return "Module " + name; }
    };
    myModules.add(module);
    return module;
  }

  public Module findModuleByName(String name) {
    for (Module module : myModules) if (module.getName().equals(name)) return module;
    return null;
  }

  public Module[] getModules() {
    return myModules.toArray(new Module[0]);
  }
}
