// Stand-in for the IDE host (the Docker plug-in): collects container paths.
package com.intellij.docker.remote.run.common;

import java.util.ArrayList;
import java.util.List;

public class PathsBuilder {
  private final List<String> myPaths = new ArrayList<>();

  public static PathsBuilder builder() {
    return new PathsBuilder();
  }

  public PathsBuilder addPath(String path) {
    myPaths.add(path);
    return this;
  }

  public List<String> build() {
    return myPaths;
  }
}
