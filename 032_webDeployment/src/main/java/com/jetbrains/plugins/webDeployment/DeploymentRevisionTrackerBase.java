package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Base revisions of one project folder, per local file and server. Files
 * are keyed by their path relative to the project folder. The revisions are kept until clearFiles or dispose.
 */
public class DeploymentRevisionTrackerBase implements DeploymentRevisionTracker {
  /** Files larger than this are not compared with a base revision (027's copy holds the same setting). */
  public static final long MAX_FILE_SIZE = Long.getLong("com.jetbrains.plugins.webDeployment.base_revision_max_size", 1024 * 1024);
  private final String myProjectPath;
  private final Map<String, Revision> myRevisions = new HashMap<String, Revision>();

  public DeploymentRevisionTrackerBase(@Nullable Project project, String projectName, String projectPath) {
    myProjectPath = FileUtil.toSystemIndependentName(projectPath);
  }

  protected synchronized void clearFiles() {
    myRevisions.clear();
  }

  private String getKey(String localPath, WebServerConfig server) {
    String path = FileUtil.toSystemIndependentName(localPath);
    if (path.startsWith(myProjectPath + "/")) {
      path = "$PROJECT_DIR$" + path.substring(myProjectPath.length());
    }
    return server.getId() + "|" + path;
  }

  @Nullable
  public synchronized Revision getBaseRevision(String localPath, WebServerConfig server) {
    return myRevisions.get(getKey(localPath, server));
  }

  public synchronized void putBaseRevision(String localPath, WebServerConfig server, Revision revision) {
    if (revision != null) {
      myRevisions.put(getKey(localPath, server), revision);
    }
    else {
      myRevisions.remove(getKey(localPath, server));
    }
  }

  public void dispose() {
    clearFiles();
  }
}
