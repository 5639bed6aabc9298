// Stand-in for the IDE host (the diagrams plug-in): a category of a node's content (fields, methods...).
package com.intellij.diagram;

import javax.swing.*;

public class DiagramCategory {
  private final String myName;
  private final Icon myIcon;

  public DiagramCategory(String name, Icon icon) {
    myName = name;
    myIcon = icon;
  }

  public String getName() { return myName; }
  public Icon getIcon() { return myIcon; }

  @Override
  public String toString() {
    return myName;
  }
}
