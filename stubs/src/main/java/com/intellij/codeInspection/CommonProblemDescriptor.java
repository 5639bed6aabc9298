// Stand-in for the IDE host: a problem an inspection found.
package com.intellij.codeInspection;

public interface CommonProblemDescriptor {
  String getDescriptionTemplate();
}
