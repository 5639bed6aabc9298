// Stand-in for the JavaScript plug-in: the names a Node package field looks for.
package com.intellij.javascript.nodejs.util;

public class NodePackageDescriptor {
  public NodePackageDescriptor(String... packageNames) {
  }
}
