// Stand-in for the IDE host: the content roots of all the modules of a project.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class ProjectRootManager {
  private final Project myProject;

  private ProjectRootManager(Project project) {
    myProject = project;
  }

  public static ProjectRootManager getInstance(Project project) {
    return new ProjectRootManager(project);
  }

  public VirtualFile[] getContentRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(myProject).getModules()) roots.addAll(List.of(ModuleRootManager.getInstance(module).getContentRoots()));
    return roots.toArray(VirtualFile.EMPTY_ARRAY);
  }
}
