// Stand-in for the IDE host: downloads a project template (there is no network here: it refuses).
package com.intellij.lang.javascript.boilerplate;

import com.intellij.openapi.project.Project;
import com.intellij.platform.templates.github.GeneratorException;

import java.io.File;

public final class GithubDownloadUtil {
  public static void downloadContentToFileWithProgressSynchronously(Project project, String url, String progressTitle, File outputFile,
                                                                    String userName, String repositoryName, boolean retryOnError)
    throws GeneratorException {
    throw new GeneratorException("Cannot download " + url);
  }
}
