// Stand-in for the IDE host: a node of a structure tree, holding one value; its children and what it shows come from the part.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class AbstractTreeNode<T> implements com.intellij.pom.Navigatable {
  protected final Project myProject;
  private T myValue;
  private PresentationData myPresentation;

  protected AbstractTreeNode(Project project, T value) {
    myProject = project;
    myValue = value;
  }

  public T getValue() {
    return myValue;
  }

  public void setValue(T value) {
    myValue = value;
  }

  public Project getProject() {
    return myProject;
  }

  public abstract Collection<? extends AbstractTreeNode<?>> getChildren();

  protected abstract void update(PresentationData presentation);

  /** Computes what the node shows now. */
  public final void update() {
    PresentationData presentation = new PresentationData();
    update(presentation);
    myPresentation = presentation;
  }

  public PresentationData getPresentation() {
    if (myPresentation == null) update();
    return myPresentation;
  }

  public boolean canNavigate() {
    return false;
  }

  public boolean canNavigateToSource() {
    return false;
  }

  @Override
  public String toString() {
    return getPresentation().getPresentableText();
  }

  private AbstractTreeNode<?> myParent;

  /** The node above this one in the tree (set by the tree when it takes the node among its parent's children). */
  public AbstractTreeNode<?> getParent() {
    return myParent;
  }

  public void setParent(AbstractTreeNode<?> parent) {
    myParent = parent;
  }

  public boolean isAlwaysLeaf() {
    return false;
  }

  public int getWeight() {
    return 0;
  }

  @Override
  public void navigate(boolean requestFocus) {
  }

  public boolean expandOnDoubleClick() {
    return true;
  }

  /** The version control status of what the node shows (none is tracked here). */
  public com.intellij.openapi.vcs.FileStatus getFileStatus() {
    return com.intellij.openapi.vcs.FileStatus.NOT_CHANGED;
  }
}
