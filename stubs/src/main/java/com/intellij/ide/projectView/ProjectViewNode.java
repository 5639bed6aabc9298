// Stand-in for the IDE host: a node of the project view, showing a file or a group of files.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class ProjectViewNode<Value> extends AbstractTreeNode<Value> {
  private final ViewSettings mySettings;

  protected ProjectViewNode(Project project, Value value, ViewSettings viewSettings) {
    super(project, value);
    mySettings = viewSettings;
  }

  public final ViewSettings getSettings() {
    return mySettings;
  }

  /** Whether the file is shown by this node or one below it (the project view finds a file's node by it). */
  public abstract boolean contains(VirtualFile file);

  public VirtualFile getVirtualFile() {
    return null;
  }

  public Comparable<?> getTypeSortKey() {
    return null;
  }

  public NodeSortOrder getSortOrder(NodeSortSettings settings) {
    return NodeSortOrder.UNSPECIFIED;
  }
}
