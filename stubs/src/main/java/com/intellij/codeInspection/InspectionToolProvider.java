// Stand-in for the IDE host: gives inspection classes (com.intellij.inspectionToolProvider).
package com.intellij.codeInspection;

public interface InspectionToolProvider {
  Class[] getInspectionClasses();
}
