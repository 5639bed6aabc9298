// Stand-in for the IDE host: the version control status of a file.
package com.intellij.openapi.vcs;

public interface FileStatus {
  FileStatus NOT_CHANGED = () -> "NOT_CHANGED";

  String getId();
}
