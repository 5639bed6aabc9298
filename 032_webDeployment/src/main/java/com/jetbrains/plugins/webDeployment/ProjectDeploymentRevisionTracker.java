/*
 * Holds base revisions in memory for one project, as a project service obtained through
 * getInstance. Entries are keyed by server id and the local path string exactly as given, so two
 * spellings of one path are separate entries.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The project's base revisions, kept while the project is open.
 */
public class ProjectDeploymentRevisionTracker implements DeploymentRevisionTracker {
  private final Map<String, Revision> myRevisions = new HashMap<String, Revision>();

  public static DeploymentRevisionTracker getInstance(Project project) {
    return ServiceManager.getService(project, ProjectDeploymentRevisionTracker.class);
  }

  private static String getKey(String localPath, WebServerConfig server) {
    return server.getId() + "|" + localPath;
  }

  public synchronized Revision getBaseRevision(String localPath, WebServerConfig server) {
    return myRevisions.get(getKey(localPath, server));
  }

  public synchronized void putBaseRevision(String localPath, WebServerConfig server, Revision revision) {
    // A null revision is stored as a null value, which getBaseRevision returns just as it would
    // for a missing entry.
    myRevisions.put(getKey(localPath, server), revision);
  }

  /**
   * Nothing is released here, so the map lives as long as the service does.
   */
  public void dispose() {
  }
}
