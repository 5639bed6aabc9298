package com.intellij.psi.css.impl.util.table;

import org.jetbrains.annotations.NotNull;

/**
 * Visits a node of a property table's value tree.
 */
public interface CssTableValueVisitor<V extends CssTableValue> {
  void visit(@NotNull V value);
}
