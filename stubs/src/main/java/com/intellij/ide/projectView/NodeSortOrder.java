// Stand-in for the IDE host: where the project view sorts a node among its siblings.
package com.intellij.ide.projectView;

public enum NodeSortOrder {
  FOLDER, UNSPECIFIED
}
