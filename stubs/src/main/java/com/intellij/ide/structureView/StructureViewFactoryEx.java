// Stand-in for the IDE host: the structure view factory with its extensions
package com.intellij.ide.structureView;

public class StructureViewFactoryEx {
  public static StructureViewFactoryEx getInstanceEx(com.intellij.openapi.project.Project project) { return new StructureViewFactoryEx(); }
  public void registerExtension(Class<?> type, StructureViewExtension extension) { }
  public void unregisterExtension(Class<?> type, StructureViewExtension extension) { }
}
