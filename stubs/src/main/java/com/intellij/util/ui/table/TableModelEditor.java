// Stand-in for the IDE host: an editor of a table of items.
package com.intellij.util.ui.table;

import com.intellij.util.ui.ColumnInfo;

public class TableModelEditor<T> {
  /** A column whose cells the user edits. */
  public abstract static class EditableColumnInfo<Item, Aspect> extends ColumnInfo<Item, Aspect> {
    public EditableColumnInfo() {
      super("");
    }

    public EditableColumnInfo(String name) {
      super(name);
    }

    public boolean isCellEditable(Item item) {
      return true;
    }

    public void setValue(Item item, Aspect value) {
    }
  }
}
