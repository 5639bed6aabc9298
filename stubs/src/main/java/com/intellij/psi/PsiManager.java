// Stand-in for the IDE host: gives the parsed file of a virtual file (here a plain-text file over it).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PsiManager {
  private final Project myProject;

  public PsiManager(Project project) {
    myProject = project;
  }

  public static PsiManager getInstance(Project project) {
    return project.getService(PsiManager.class);
  }

  public Project getProject() {
    return myProject;
  }

  public PsiFile findFile(VirtualFile file) {
    if (file == null || !file.isValid() || file.isDirectory()) return null;
    return new PsiFile() {
      @Override public VirtualFile getVirtualFile() { return file; }
      @Override public String getName() { return file.getName(); }
      @Override public Project getProject() { return myProject; }
      @Override public PsiFile getContainingFile() { return this; }
      @Override public void navigate(boolean requestFocus) { }
      @Override public boolean canNavigate() { return true; }
      @Override public boolean canNavigateToSource() { return true; }

      @Override
      public String getText() {
        try {
          return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
          return "";
        }
      }
    };
  }

  public PsiDirectory findDirectory(VirtualFile file) {
    if (file == null || !file.isValid() || !file.isDirectory()) return null;
    return new PsiDirectory(this, file);
  }
}
