// Stand-in for the IDE host: a template of the new-project wizard.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.*;

public interface DirectoryProjectGenerator<T> {
  String getName();

  Icon getLogo();

  void generateProject(Project project, VirtualFile baseDir, T settings, Module module);
}
