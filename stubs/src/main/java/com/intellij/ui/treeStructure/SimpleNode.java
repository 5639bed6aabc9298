// Stand-in for the IDE host: a node of a simple tree structure; its presentation is made by update().
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;

import java.awt.Color;

public abstract class SimpleNode {
  public static final SimpleNode[] NO_CHILDREN = new SimpleNode[0];
  protected final Project myProject;
  private final SimpleNode myParent;
  private PresentationData myPresentation;

  protected SimpleNode(Project project, SimpleNode parent) {
    myProject = project;
    myParent = parent;
  }

  protected SimpleNode(Project project) {
    this(project, null);
  }

  protected SimpleNode(SimpleNode parent) {
    this(parent != null ? parent.myProject : null, parent);
  }

  protected SimpleNode() {
    this(null, null);
  }

  public abstract SimpleNode[] getChildren();

  public SimpleNode getParent() {
    return myParent;
  }

  public Project getProject() {
    return myProject;
  }

  public final PresentationData getPresentation() {
    // The presentation is built only on the first call and then kept, while the IDE's node
    // recomputes it on each update.
    if (myPresentation == null) {
      myPresentation = new PresentationData();
      update(myPresentation);
      postprocess(myPresentation);
    }
    return myPresentation;
  }

  protected void update(PresentationData presentation) {
  }

  protected void postprocess(PresentationData presentation) {
  }

  public String getName() {
    return getPresentation().getPresentableText();
  }

  public boolean isAlwaysLeaf() {
    return false;
  }

  protected SimpleTextAttributes getPlainAttributes() {
    return SimpleTextAttributes.REGULAR_ATTRIBUTES;
  }

  protected Color getColor() {
    return null;
  }

  public Object[] getEqualityObjects() {
    return new Object[]{this};
  }
}
