// Stand-in for the IDE host: unpacks a project template's archive.
package com.intellij.platform.templates.github;

import com.intellij.openapi.project.Project;

import java.io.File;

public final class ZipUtil {
  public static void unzipWithProgressSynchronously(Project project, String progressTitle, File zipArchive, File extractToDir,
                                                    boolean unwrapSingleTopLevelFolder) throws GeneratorException {
  }
}
