// Stand-in for the IDE host: the extensions of an extension point, as an array.
package com.intellij.openapi.extensions;

import java.lang.reflect.Array;
import java.util.List;

public final class Extensions {
  private static final ExtensionsArea ourRootArea = new ExtensionsArea();

  public static ExtensionsArea getRootArea() {
    return ourRootArea;
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] getExtensions(ExtensionPointName<T> extensionPoint) {
    List<T> list = extensionPoint.getExtensionList();
    Class<?> type = extensionPoint.getExtensionClass() != null ? extensionPoint.getExtensionClass() : Object.class;
    return list.toArray((T[])Array.newInstance(type, list.size()));
  }
}
