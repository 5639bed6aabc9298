// Stand-in for the YAML plug-in: a .yaml/.yml file as a YAML file (its text; the stand-in builds no YAML tree).
package org.jetbrains.yaml.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.yaml.psi.YAMLFile;

public class YAMLFileImpl extends PsiManager.PlainFile implements YAMLFile {
  public YAMLFileImpl(Project project, VirtualFile file) {
    super(project, file);
  }
}
