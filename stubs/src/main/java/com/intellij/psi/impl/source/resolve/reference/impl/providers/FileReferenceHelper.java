// Stand-in for the IDE host: where file references of a file start from.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;

public interface FileReferenceHelper {
  PsiFileSystemItem findRoot(Project project, VirtualFile file);

  PsiFileSystemItem getPsiFileSystemItem(Project project, VirtualFile file);
}
