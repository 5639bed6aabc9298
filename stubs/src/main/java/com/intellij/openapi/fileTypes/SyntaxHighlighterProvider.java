// Stand-in for the IDE host: gives the syntax highlighter of a file type.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface SyntaxHighlighterProvider {
  SyntaxHighlighter create(FileType fileType, Project project, VirtualFile file);
}
