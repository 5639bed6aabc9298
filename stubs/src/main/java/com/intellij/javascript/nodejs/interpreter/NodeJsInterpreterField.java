// Stand-in for the JavaScript plug-in: the Node.js interpreter chooser of a settings form.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;

import javax.swing.JPanel;

public class NodeJsInterpreterField extends JPanel {
  private NodeJsInterpreterRef myInterpreterRef = NodeJsInterpreterRef.create(null);

  public NodeJsInterpreterField(Project project, boolean allowRemote) {
  }

  public NodeJsInterpreterRef getInterpreterRef() {
    return myInterpreterRef;
  }

  public void setInterpreterRef(NodeJsInterpreterRef interpreterRef) {
    myInterpreterRef = interpreterRef;
  }

  public NodeJsInterpreter getInterpreter() {
    return null;
  }

  /** The label of the field (its bundle key here). */
  public static String getLabelTextForComponent() {
    return "node.interpreter.field.label";
  }
}
