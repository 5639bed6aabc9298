// Stand-in for the IDE host: the scripting libraries of a project (none are configured here).
package com.intellij.openapi.roots.libraries.scripting;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.LibraryType;
import com.intellij.openapi.vfs.VirtualFile;

public class ScriptingLibraryManager {
  public ScriptingLibraryManager(Project project, LibraryType libraryType) {
  }

  public VirtualFile getMatchingFile(String fileName) {
    return null;
  }
}
