// Stand-in for the IDE host: the project view's tree, as far as a selection of files needs it (the nodes that show them).
package com.intellij.idea;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class ProjectViewNodes {
  /**
   * The nodes that show the files, found from the project's root node (its children are what the registered tree structure
   * providers give) down through the nodes that contain each file; a file no node shows is left out.
   */
  static List<Navigatable> find(Project project, List<VirtualFile> files) throws InterruptedException {
    AbstractTreeNode<Project> root = new AbstractTreeNode<>(project, project) {
      @Override
      public Collection<? extends AbstractTreeNode<?>> getChildren() {
        return List.of();
      }

      @Override
      protected void update(PresentationData presentation) {
        presentation.setPresentableText(project.getName());
      }
    };
    Collection<AbstractTreeNode<?>> children = new ArrayList<>();
    for (Registry.Entry entry : Registry.entries("com.intellij.treeStructureProvider")) {
      if (entry.instance instanceof TreeStructureProvider provider) children = provider.modify(root, children, null);
    }
    List<Navigatable> nodes = new ArrayList<>();
    for (VirtualFile file : files) {
      AbstractTreeNode<?> node = file == null ? null : find(root, children, file);
      if (node != null) nodes.add(node);
    }
    return nodes;
  }

  private static AbstractTreeNode<?> find(AbstractTreeNode<?> parent, Collection<? extends AbstractTreeNode<?>> children, VirtualFile file)
    throws InterruptedException {
    for (AbstractTreeNode<?> child : children) {
      if (!(child instanceof ProjectViewNode<?> node) || !node.contains(file)) continue;
      child.setParent(parent);
      if (file.equals(node.getVirtualFile())) return child;
      // as the tree shows them: the children once the loading they started has ended
      child.getChildren();
      ((ApplicationImpl)ApplicationManager.getApplication()).waitForPooledTasks();
      AbstractTreeNode<?> found = find(child, child.getChildren(), file);
      if (found != null) return found;
    }
    return null;
  }
}
