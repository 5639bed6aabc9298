// Stand-in for the IDE host (the diagrams plug-in): names a diagram's elements and finds them by name.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

public interface DiagramVfsResolver<T> {
  String getQualifiedName(T element);

  T resolveElementByFQN(String fqn, Project project);
}
