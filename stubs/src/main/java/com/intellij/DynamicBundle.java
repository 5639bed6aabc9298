// Stand-in for the IDE host: a message bundle of a plug-in.
package com.intellij;

public class DynamicBundle extends AbstractBundle {
  public DynamicBundle(String pathToBundle) {
    super(pathToBundle);
  }

  public DynamicBundle(Class<?> bundleClass, String pathToBundle) {
    super(bundleClass, pathToBundle);
  }
}
