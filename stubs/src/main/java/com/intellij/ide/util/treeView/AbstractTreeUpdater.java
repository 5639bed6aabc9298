// Stand-in for the IDE host: updates parts of a tree built by a tree builder.
package com.intellij.ide.util.treeView;

public class AbstractTreeUpdater {
  private final AbstractTreeBuilder myBuilder;

  public AbstractTreeUpdater(AbstractTreeBuilder builder) {
    myBuilder = builder;
  }

  public void addSubtreeToUpdateByElement(Object element) {
    myBuilder.updateElement(element);
  }
}
