// Stand-in for the IDE host's JVM actions: an attribute of an annotation to add.
package com.intellij.lang.jvm.actions;

public interface AnnotationAttributeRequest {
  String getName();
}
