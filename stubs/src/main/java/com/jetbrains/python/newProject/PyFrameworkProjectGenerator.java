// Stand-in for the IDE host (the Python plug-in): a new-project template of a Python web framework.
package com.jetbrains.python.newProject;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Both generations: the newer host's generators implement it raw beside a generic PythonProjectGenerator;
 * the older one's extend PythonProjectGenerator raw and take their settings type from here (a framework's
 * template settings, so that its typed step erases apart from the generic base's).
 */
public interface PyFrameworkProjectGenerator<T extends com.jetbrains.python.templateLanguages.TemplateSettingsHolder> {
  String getFrameworkTitle();

  boolean isFrameworkInstalled(Sdk sdk);

  /** The older generation's typed generation step (the wizard's settings of this framework). */
  default void generateProject(Project project, VirtualFile baseDir, T settings, Module module) {
  }

  /** The older generation's settings dialog, shown before generation (null: none). */
  default T showGenerationSettings(VirtualFile baseDir) {
    return null;
  }
}
