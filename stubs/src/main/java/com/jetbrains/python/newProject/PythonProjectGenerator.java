// Stand-in for the IDE host (the Python plug-in): the base of the Python new-project templates.
package com.jetbrains.python.newProject;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGenerator;
import com.jetbrains.python.remote.PyProjectSynchronizer;

import javax.swing.*;
import java.io.File;

public abstract class PythonProjectGenerator<T extends PyNewProjectSettings> implements DirectoryProjectGenerator<T> {
  @Override
  public Icon getLogo() {
    return null;
  }

  public JComponent getSettingsPanel(File baseDir) {
    return null;
  }

  public abstract T getProjectSettings();

  @Override
  public void generateProject(Project project, VirtualFile baseDir, T settings, Module module) {
    configureProject(project, baseDir, settings, module, null);
    afterProjectGenerated(project);
  }

  protected void configureProject(Project project, VirtualFile baseDir, T settings, Module module, PyProjectSynchronizer synchronizer) {
  }

  public void afterProjectGenerated(Project project) {
  }

  public boolean supportsPython3() {
    return true;
  }

  public com.intellij.facet.ui.ValidationResult validate(String baseDirPath) {
    return com.intellij.facet.ui.ValidationResult.OK;
  }

  public com.intellij.facet.ui.ValidationResult warningValidation(com.intellij.openapi.projectRoots.Sdk sdk) {
    return null;
  }

  /** Tells the wizard that the settings changed, so that it validates them again. */
  public void fireStateChanged() {
  }

  public String getPreferredEnvironmentType() {
    return null;
  }

  public String getNewProjectPrefix() {
    return null;
  }

  /** The wizard's location field changed (the older generation's form). */
  public void locationChanged(String newLocation) {
  }

  public boolean acceptsRemoteSdk() {
    return true;
  }
}
