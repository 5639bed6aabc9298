// Stand-in for the IDE host: an old project component
package com.intellij.openapi.components;

public interface ProjectComponent {
  default String getComponentName() { return getClass().getName(); }
  default void initComponent() { }
  default void disposeComponent() { }
  default void projectOpened() { }
  default void projectClosed() { }
}
