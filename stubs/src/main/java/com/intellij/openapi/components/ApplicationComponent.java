// Stand-in for the IDE host: an old application component
package com.intellij.openapi.components;

public interface ApplicationComponent {
  default String getComponentName() { return getClass().getName(); }
  default void initComponent() { }
  default void disposeComponent() { }
}
