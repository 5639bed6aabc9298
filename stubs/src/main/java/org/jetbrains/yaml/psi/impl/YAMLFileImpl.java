// Stand-in for the YAML plug-in: a .yaml/.yml file as a YAML file (its text; the stand-in builds no YAML tree).
package org.jetbrains.yaml.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.yaml.psi.YAMLFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class YAMLFileImpl implements YAMLFile {
  private final Project myProject;
  private final VirtualFile myFile;

  public YAMLFileImpl(Project project, VirtualFile file) {
    myProject = project;
    myFile = file;
  }

  @Override public VirtualFile getVirtualFile() { return myFile; }
  @Override public String getName() { return myFile.getName(); }
  @Override public Project getProject() { return myProject; }
  @Override public PsiFile getContainingFile() { return this; }
  @Override public void navigate(boolean requestFocus) { }
  @Override public boolean canNavigate() { return true; }
  @Override public boolean canNavigateToSource() { return true; }

  @Override
  public String getText() {
    try {
      return new String(myFile.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }
}
