// Stand-in for the IDE host (the Python plug-in): where names typed in a symbol field are looked up.
package com.jetbrains.extenstions;

public interface ContextAnchor {
  com.intellij.openapi.project.Project getProject();
}
