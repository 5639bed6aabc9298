// Stand-in for the IDE host: maps local paths to remote ones.
package com.intellij.util;

public interface PathMapper {
  String convertToLocal(String remotePath);

  String convertToRemote(String localPath);
}
