// Stand-in for the IDE host's JVM actions: an annotation to add, with its attributes.
package com.intellij.lang.jvm.actions;

import java.util.List;

public interface AnnotationRequest {
  String getQualifiedName();

  List<AnnotationAttributeRequest> getAttributes();
}
