// Stand-in for the IDE host: local-to-remote path mappings.
package com.intellij.util;

import java.util.ArrayList;
import java.util.List;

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
  }

  public PathMappingSettings() {
  }

  public PathMappingSettings(List<PathMapping> mappings) {
    myPathMappings.addAll(mappings);
  }
}
