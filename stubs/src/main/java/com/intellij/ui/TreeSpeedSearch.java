// Stand-in for the IDE host: type-to-find in a tree (nothing is typed here).
package com.intellij.ui;

import javax.swing.JTree;

public class TreeSpeedSearch {
  public TreeSpeedSearch(JTree tree) {
  }
}
