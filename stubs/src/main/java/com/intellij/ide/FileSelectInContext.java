// Stand-in for the IDE host: "Select In" of a file of a project.
package com.intellij.ide;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FileSelectInContext implements SelectInContext {
  private final Project myProject;
  private final VirtualFile myFile;

  public FileSelectInContext(Project project, VirtualFile file) {
    myProject = project;
    myFile = file;
  }

  @Override public Project getProject() { return myProject; }
  @Override public VirtualFile getVirtualFile() { return myFile; }
  @Override public Object getSelectorInFile() { return myFile; }
  @Override public FileEditorProvider getFileEditorProvider() { return null; }
}
