// Stand-in for the IDE host: a path mapper.
package com.intellij.util;

public class AbstractPathMapper implements PathMapper {
  @Override
  public String convertToLocal(String remotePath) {
    return remotePath;
  }

  @Override
  public String convertToRemote(String localPath) {
    return localPath;
  }
}
