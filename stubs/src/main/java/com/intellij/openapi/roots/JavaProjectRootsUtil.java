// Stand-in for the IDE host: the Java source roots a class may be created in (no Java source roots here).
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public class JavaProjectRootsUtil {
  public static List<VirtualFile> getSuitableDestinationSourceRoots(Project project) {
    return List.of();
  }
}
