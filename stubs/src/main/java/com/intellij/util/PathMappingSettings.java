// Stand-in for the IDE host: local-to-remote path mappings.
package com.intellij.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps local-to-remote root pairs in the order they were added. convertToRemote takes the first
 * pair whose local root begins the path as text and swaps that prefix, so the pair /a to /r turns
 * /a/b into /r/b.
 */
public class PathMappingSettings {
  private final List<PathMapping> myPathMappings = new ArrayList<>();

  public List<PathMapping> getPathMappings() {
    return myPathMappings;
  }

  public void add(PathMapping mapping) {
    myPathMappings.add(mapping);
  }

  public void addMapping(String local, String remote) {
    add(new PathMapping(local, remote));
  }

  public void addAll(PathMappingSettings settings) {
    myPathMappings.addAll(settings.getPathMappings());
  }

  public static class PathMapping {
    private String myLocalRoot;
    private String myRemoteRoot;

    public PathMapping(String localRoot, String remoteRoot) {
      myLocalRoot = localRoot;
      myRemoteRoot = remoteRoot;
    }

    @Override
    public String toString() {
      return myLocalRoot + "=" + myRemoteRoot;
    }

    public PathMapping() {
    }

    public String getLocalRoot() {
      return myLocalRoot;
    }

    public String getRemoteRoot() {
      return myRemoteRoot;
    }

    public boolean canReplaceLocal(String localPath) {
      return holds(myLocalRoot, localPath);
    }

    public boolean canReplaceRemote(String remotePath) {
      return holds(myRemoteRoot, remotePath);
    }

    public String mapToRemote(String localPath) {
      return myRemoteRoot + localPath.substring(myLocalRoot.length());
    }

    public String mapToLocal(String remotePath) {
      return myLocalRoot + remotePath.substring(myRemoteRoot.length());
    }

    /** The path is the root or lies below it. */
    private static boolean holds(String root, String path) {
      return root != null && !root.isEmpty() && path != null &&
             (path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/"));
    }
  }

  public PathMappingSettings() {
  }

  public PathMappingSettings(List<PathMapping> mappings) {
    myPathMappings.addAll(mappings);
  }

  /** The remote path of a local one: the first mapping whose local root holds it, else the path as given. */
  public String convertToRemote(String localPath) {
    for (PathMapping mapping : myPathMappings) {
      String local = mapping.getLocalRoot();
      if (local != null && localPath.startsWith(local)) return mapping.getRemoteRoot() + localPath.substring(local.length());
    }
    return localPath;
  }

  public java.util.List<String> convertToRemote(java.util.Collection<String> localPaths) {
    java.util.List<String> result = new ArrayList<>();
    for (String path : localPaths) result.add(convertToRemote(path));
    return result;
  }
}
