// Stand-in for the IDE host: finds local files for a remote URL by file name.
package com.intellij.openapi.fileEditor.impl.http;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.ProjectScope;

import java.util.Collection;

public class JumpFromRemoteFileToLocalAction {
  public static Collection<VirtualFile> findLocalFiles(Project project, String url, String fileName) {
    return FilenameIndex.getVirtualFilesByName(project, fileName, ProjectScope.getContentScope(project));
  }
}
