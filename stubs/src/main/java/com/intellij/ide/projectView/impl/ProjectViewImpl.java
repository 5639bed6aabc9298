// Stand-in for the IDE host: the project view, holding its one pane (the project's files: the project folder, its folders, then its files); selecting in it selects a file in the pane.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInContext;
import com.intellij.ide.SelectInTarget;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.project.Project;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class ProjectViewImpl extends ProjectView implements ProjectViewCurrentPaneProvider {
  private final AbstractProjectViewPane myPane;

  public ProjectViewImpl(Project project) {
    myPane = new ProjectPane(project);
  }

  @Override
  public AbstractProjectViewPane getProjectViewPaneById(String id) {
    // Only the one pane with the id "ProjectPane" exists here, so any other id gives null, whereas
    // the IDE's project view also holds other panes, such as Packages and Scratches.
    return myPane.getId().equals(id) ? myPane : null;
  }

  @Override
  public String getCurrentPaneId() {
    return myPane.getId();
  }

  public SelectInTarget getSelectInTarget(String id) {
    AbstractProjectViewPane pane = getProjectViewPaneById(id);
    if (pane == null) return null;
    return new SelectInTarget() {
      @Override public boolean canSelect(SelectInContext context) { return context.getVirtualFile() != null; }
      @Override public void selectIn(SelectInContext context, boolean requestFocus) { pane.select(null, context.getVirtualFile(), requestFocus); }
      @Override public String getToolWindowId() { return "Project"; }
      @Override public String getMinorViewId() { return id; }
      @Override public float getWeight() { return 0; }
    };
  }

  /** The pane of the project's files: the project folder, its folders, then its files. */
  private static final class ProjectPane extends AbstractProjectViewPane {
    ProjectPane(Project project) {
      super(project);
    }

    @Override
    public String getId() {
      return "ProjectPane";
    }

    @Override
    public AbstractTreeStructure createStructure() {
      return new AbstractTreeStructure() {
        @Override
        public Object getRootElement() {
          // The tree is just the base folder's files, with no External Libraries or Scratches and
          // Consoles nodes as the IDE's Project pane shows.
          VirtualFile dir = myProject.getBaseDir();
          return dir == null ? null : new FileNode(myProject, PsiManager.getInstance(myProject).findDirectory(dir));
        }

        @Override
        public Object[] getChildElements(Object element) {
          return ((AbstractTreeNode<?>)element).getChildren().toArray();
        }

        @Override
        public Object getParentElement(Object element) {
          return ((AbstractTreeNode<?>)element).getParent();
        }
      };
    }

    /** A folder or file of the project. */
    private static final class FileNode extends ProjectViewNode<PsiFileSystemItem> {
      FileNode(Project project, PsiFileSystemItem item) {
        super(project, item, null);
      }

      @Override
      public VirtualFile getVirtualFile() {
        return getValue().getVirtualFile();
      }

      @Override
      public boolean contains(VirtualFile file) {
        return VfsUtilCore.isAncestor(getVirtualFile(), file, false);
      }

      @Override
      public Collection<? extends AbstractTreeNode<?>> getChildren() {
        VirtualFile dir = getVirtualFile();
        List<AbstractTreeNode<?>> children = new ArrayList<>();
        if (!dir.isDirectory()) return children;
        VirtualFile[] files = dir.getChildren().clone();
        Arrays.sort(files, Comparator.comparing((VirtualFile file) -> !file.isDirectory()).thenComparing(VirtualFile::getName));
        PsiManager manager = PsiManager.getInstance(myProject);
        for (VirtualFile file : files) {
          PsiFileSystemItem item = file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
          if (item == null) continue;
          FileNode node = new FileNode(myProject, item);
          node.setParent(this);
          children.add(node);
        }
        return children;
      }

      @Override
      protected void update(PresentationData presentation) {
        presentation.setPresentableText(getVirtualFile().getName());
      }

      @Override
      public boolean canNavigate() {
        return !getVirtualFile().isDirectory();
      }

      @Override
      public boolean canNavigateToSource() {
        return canNavigate();
      }

      @Override
      public boolean expandOnDoubleClick() {
        return getVirtualFile().isDirectory();
      }

      @Override
      public void navigate(boolean requestFocus) {
        FileEditorManager.getInstance(myProject).openFile(getVirtualFile(), requestFocus);
      }
    }
  }
}
