// Stand-in for the IDE host: a place in a file to go to; going there opens the file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

/**
 * Navigating only opens the file here, ignoring line, column and offset, which the platform uses
 * to place the caret.
 */
public class OpenFileDescriptor implements Navigatable {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myLine;
  private final int myColumn;

  public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
    myProject = project;
    myFile = file;
    myLine = line;
    myColumn = column;
  }

  /**
   * The offset is dropped here, unlike the platform, which keeps it for navigation.
   */
  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    this(project, file, -1, -1);
  }

  public Project getProject() { return myProject; }
  public OpenFileDescriptor(Project project, VirtualFile file) {
    this(project, file, 0, 0);
  }

  public VirtualFile getFile() { return myFile; }
  public int getLine() { return myLine; }
  public int getColumn() { return myColumn; }

  @Override
  public void navigate(boolean requestFocus) {
    FileEditorManager.getInstance(myProject).openFile(myFile, requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return myFile.isValid();
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }
}
