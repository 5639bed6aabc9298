// Stand-in for the JavaScript plug-in: a Node package folder (node_modules/<name>).
package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.project.Project;

public class NodePackage {
  private final String mySystemDependentPath;

  public NodePackage(String systemDependentPath) {
    mySystemDependentPath = systemDependentPath;
  }

  public String getSystemDependentPath() {
    return mySystemDependentPath;
  }

  public String getSystemIndependentPath() {
    return mySystemDependentPath.replace('\\', '/');
  }

  /**
   * Always gives null in this stub, whereas the plug-in looks the package up.
   */
  public static NodePackage findDefaultPackage(Project project, String packageName, NodeJsInterpreter interpreter) {
    return null;
  }
}
