// Stand-in for the IDE host (the Python plug-in): what the common Python run options form is made for.
package com.jetbrains.python.run;

public interface PyCommonOptionsFormData {
  com.intellij.openapi.project.Project getProject();
}
