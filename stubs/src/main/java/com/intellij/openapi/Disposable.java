// Stand-in for the IDE host: something that releases resources.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
