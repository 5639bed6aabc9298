// Stand-in for the IDE host: the file reference helper of a file; here references start at the project's folder.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;

public class FileReferenceHelperRegistrar {
  /**
   * The file is not read. Every file gets a helper rooted at the project's base folder, unlike the
   * platform, which picks among the registered helpers by file.
   */
  public static FileReferenceHelper getNotNullHelper(PsiFile file) {
    return new FileReferenceHelper() {
      @Override
      public PsiFileSystemItem findRoot(Project project, VirtualFile vfile) {
        return getPsiFileSystemItem(project, project.getBaseDir());
      }

      @Override
      public PsiFileSystemItem getPsiFileSystemItem(Project project, VirtualFile vfile) {
        PsiManager manager = PsiManager.getInstance(project);
        PsiDirectory directory = vfile.isDirectory() ? manager.findDirectory(vfile) : null;
        VirtualFile item = vfile;
        return new PsiFileSystemItem() {
          @Override public VirtualFile getVirtualFile() { return item; }
          @Override public Project getProject() { return project; }
          @Override public PsiFile getContainingFile() { return directory == null ? manager.findFile(item) : null; }
          @Override public String getText() { return null; }
        };
      }
    };
  }
}
