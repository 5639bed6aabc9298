/*
 * A tree leaf that carries a failure message and draws it in plain red text; it has no children
 * and is always a leaf, so the tree never tries to expand it.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.treeStructure.SimpleNode;

/**
 * A leaf of the remote browser that shows why a folder could not be listed.
 */
public class ErrorTreeNode extends SimpleNode {
  private final String myMessage;

  /**
   * The message is stored as given and is what both getMessage and the drawn text show.
   */
  public ErrorTreeNode(SimpleNode parent, String message) {
    super(parent);
    myMessage = message;
  }

  public String getMessage() {
    return myMessage;
  }

  @Override
  public SimpleNode[] getChildren() {
    return NO_CHILDREN;
  }

  @Override
  public boolean isAlwaysLeaf() {
    return true;
  }

  @Override
  protected void update(PresentationData presentation) {
    presentation.addText(myMessage, new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, java.awt.Color.RED));
  }
}
