// Stand-in for the JavaScript plug-in: a Node.js interpreter named by its reference name (a path or a project-default name).
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;

public final class NodeJsInterpreterRef {
  private final String myReferenceName;

  private NodeJsInterpreterRef(String referenceName) {
    myReferenceName = referenceName;
  }

  public static NodeJsInterpreterRef create(String referenceName) {
    return new NodeJsInterpreterRef(referenceName == null ? "" : referenceName);
  }

  public String getReferenceName() {
    return myReferenceName;
  }

  public NodeJsInterpreter resolve(Project project) {
    return null;
  }
}
