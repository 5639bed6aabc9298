// Stand-in for the IDE host: an element of the structure view
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.navigation.ItemPresentation;

public interface StructureViewTreeElement extends TreeElement, com.intellij.pom.Navigatable {
  StructureViewTreeElement[] EMPTY_ARRAY = new StructureViewTreeElement[0];

  /** The element the node stands for. */
  default Object getValue() {
    return null;
  }

  @Override
  default ItemPresentation getPresentation() {
    return null;
  }

  @Override
  default void navigate(boolean requestFocus) { }

  @Override
  default boolean canNavigate() {
    return false;
  }
}
