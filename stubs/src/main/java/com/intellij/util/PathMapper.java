// Stand-in for the IDE host: maps paths between a remote machine and this one.
package com.intellij.util;

public interface PathMapper {
  String convertToLocal(String remotePath);
}
