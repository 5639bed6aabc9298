// Stand-in for the IDE host: the project's roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectRootManager {
  private final Project myProject;
  private final ProjectFileIndex myFileIndex;

  private ProjectRootManager(Project project) {
    myFileIndex = new ProjectFileIndex(project);
    myProject = project;
  }

  public static ProjectRootManager getInstance(Project project) {
    return new ProjectRootManager(project);
  }

  public ProjectFileIndex getFileIndex() {
    return myFileIndex;
  }

  public VirtualFile[] getContentRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(myProject).getModules()) roots.addAll(Arrays.asList(ModuleRootManager.getInstance(module).getContentRoots()));
    return roots.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public VirtualFile[] getContentSourceRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(myProject).getModules()) roots.addAll(Arrays.asList(ModuleRootManager.getInstance(module).getSourceRoots()));
    return roots.toArray(VirtualFile.EMPTY_ARRAY);
  }
}
