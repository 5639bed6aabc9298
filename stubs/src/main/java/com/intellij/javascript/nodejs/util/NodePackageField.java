// Stand-in for the JavaScript plug-in: the Node package chooser of a settings form.
package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;

import javax.swing.JPanel;

public class NodePackageField extends JPanel {
  private NodePackage mySelected;

  public NodePackageField(NodeJsInterpreterField interpreterField, NodePackageDescriptor descriptor, String emptyTextFormat) {
  }

  public NodePackage getSelected() {
    return mySelected;
  }

  public void setSelected(NodePackage selected) {
    mySelected = selected;
  }
}
