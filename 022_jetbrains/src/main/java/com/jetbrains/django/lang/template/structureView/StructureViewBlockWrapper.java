/*
 * Pairs an existing tree element with a replacement list of children. Value, navigation and
 * presentation are all passed to the original element, while getChildren returns the list given to
 * the constructor.
 */
package com.jetbrains.django.lang.template.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * implementation of StructureViewTreeElement for StructureViewBlock
 */
public class StructureViewBlockWrapper implements StructureViewTreeElement {
  private final StructureViewTreeElement[] children;
  /**
   * Every delegating method calls this element, and the constructor does not check it for null.
   */
  private final StructureViewTreeElement originalElement;

  public StructureViewBlockWrapper(StructureViewTreeElement originalElement, Collection<StructureViewTreeElement> children) {
    // Copies the children into an array, so later changes to the passed collection are not seen;
    // the collection must not be null.
    this.children = children.toArray(new StructureViewTreeElement[children.size()]);
    this.originalElement = originalElement;
  }

  @Override
  public Object getValue() {
    return originalElement.getValue();
  }

  @Override
  public void navigate(boolean requestFocus) {
    originalElement.navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return originalElement.canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    return originalElement.canNavigateToSource();
  }

  @NotNull
  @Override
  public ItemPresentation getPresentation() {
    return originalElement.getPresentation();
  }

  @NotNull
  @Override
  public StructureViewTreeElement[] getChildren() {
    // Returns the internal array itself, so changes made by a caller alter this node's children.
    return children;
  }
}
