// Stand-in for the IDE host: the file indexes
package com.intellij.util.indexing;

public class FileBasedIndex {
  public static FileBasedIndex getInstance() { return new FileBasedIndex(); }
  public void ensureUpToDate(Object indexId, com.intellij.openapi.project.Project project, Object filter) { }
}
