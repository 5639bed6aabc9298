/*
 * Keeps, per server id, the set of remote path strings that the remote browser hides. Paths are
 * added and removed one at a time, and the methods are synchronized on the manager.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.apache.commons.vfs.FileName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The remote paths hidden in the remote browser, per server.
 */
public class HiddenPathsManager {
  /**
   * Keyed by server id, so servers that share an id share hidden paths; a set left empty after
   * removals stays in the map.
   */
  private final Map<String, Set<String>> myHiddenPaths = new HashMap<String, Set<String>>();

  public synchronized void addHiddenPath(WebServerConfig server, String path) {
    Set<String> paths = myHiddenPaths.get(server.getId());
    if (paths == null) {
      paths = new HashSet<String>();
      myHiddenPaths.put(server.getId(), paths);
    }
    paths.add(path);
  }

  public synchronized void removeHiddenPath(WebServerConfig server, String path) {
    final Set<String> paths = myHiddenPaths.get(server.getId());
    if (paths != null) {
      paths.remove(path);
    }
  }

  public synchronized boolean isHidden(WebServerConfig server, FileName name) {
    final Set<String> paths = myHiddenPaths.get(server.getId());
    // The check is an exact string match on FileName.getPath, so a hidden folder does not hide its
    // children.
    return paths != null && paths.contains(name.getPath());
  }
}
