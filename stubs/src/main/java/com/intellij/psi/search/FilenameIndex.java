// Stand-in for the IDE host: finds files by name (here: by walking the project's folder).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public final class FilenameIndex {
  public static Collection<VirtualFile> getVirtualFilesByName(Project project, String name, GlobalSearchScope scope) {
    if (project.getBasePath() == null) return List.of();
    try (Stream<Path> files = Files.walk(Path.of(project.getBasePath()))) {
      return files.filter(f -> f.getFileName() != null && f.getFileName().toString().equals(name))
        .map(f -> LocalFileSystem.getInstance().findFileByNioFile(f)).filter(Objects::nonNull).toList();
    }
    catch (IOException e) {
      return List.of();
    }
  }
}
