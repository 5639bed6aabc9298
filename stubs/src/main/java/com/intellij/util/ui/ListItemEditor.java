// Stand-in for the IDE host: how items of an edited list are made and copied.
package com.intellij.util.ui;

public interface ListItemEditor<T> {
  Class<? extends T> getItemClass();

  T clone(T item, boolean forInPlaceEditing);

  default boolean isEditable(T item) {
    return true;
  }
}
