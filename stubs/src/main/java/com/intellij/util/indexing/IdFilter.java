// Stand-in for the IDE host: a filter of file ids of an index lookup.
package com.intellij.util.indexing;

public class IdFilter {
  public boolean containsFileId(int id) {
    return true;
  }
}
