// Stand-in for the IDE host: the area that holds the registered extension points.
package com.intellij.openapi.extensions;

public final class ExtensionsArea {
  public <T> ExtensionPoint<T> getExtensionPoint(ExtensionPointName<T> name) {
    return new ExtensionPoint<T>(name);
  }
}
