// Stand-in for the IDE host: file path helpers.
package com.intellij.openapi.util.io;

public class FileUtilRt {
  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }
}
