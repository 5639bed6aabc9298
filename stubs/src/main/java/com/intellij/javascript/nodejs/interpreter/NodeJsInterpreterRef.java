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

  /** The reference to the project's interpreter. */
  public static NodeJsInterpreterRef createProjectRef() {
    return new NodeJsInterpreterRef("project");
  }

  /**
   * The interpreter referred to: the executable at the reference's path, or for the project's (or an empty) reference
   * the first node on the PATH; throws when there is none.
   */
  public NodeJsInterpreter resolveNotNull(Project project) throws com.intellij.execution.ExecutionException {
    java.util.List<String> candidates = new java.util.ArrayList<>();
    if (myReferenceName.isEmpty() || myReferenceName.equals("project")) {
      for (String dir : System.getenv().getOrDefault("PATH", "").split(java.io.File.pathSeparator)) candidates.add(dir + java.io.File.separator + "node");
    }
    else {
      candidates.add(myReferenceName);
    }
    for (String candidate : candidates) {
      if (new java.io.File(candidate).canExecute()) return new com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter(candidate);
    }
    throw new com.intellij.execution.ExecutionException("No Node.js interpreter " + (candidates.size() == 1 ? candidates.get(0) : "on the PATH"));
  }
}
