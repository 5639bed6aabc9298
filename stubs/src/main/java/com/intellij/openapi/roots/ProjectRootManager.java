// Stand-in for the IDE host: the project's roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gathers roots from the modules; getInstance makes a new manager and file index each call, unlike
 * IntelliJ, which gives one service per project.
 */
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

  /** The project's interpreter: the one the Python plug-in finds for the first module. */
  public com.intellij.openapi.projectRoots.Sdk getProjectSdk() {
    Module[] modules = ModuleManager.getInstance(myProject).getModules();
    return modules.length == 0 ? null : com.jetbrains.python.sdk.PythonSdkType.findPythonSdk(modules[0]);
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
