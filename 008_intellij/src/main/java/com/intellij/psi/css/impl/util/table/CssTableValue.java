package com.intellij.psi.css.impl.util.table;

import java.util.List;

/**
 * A node of a property table's value tree: a value, or a group of child nodes combined by its type.
 */
public interface CssTableValue<V extends CssTableValue, T> {
  /**
   * How a group's children combine: DEFAULT takes them in sequence, ANY takes each at most once in
   * any order, OR takes one of them.
   */
  enum Type {
    DEFAULT, ANY, OR
  }

  T getValue();

  boolean isGroup();

  int getMaxCount();

  List<V> getChildren();
}
