// Stand-in for the IDE host: an editor of a table of items.
package com.intellij.util.ui.table;

import com.intellij.ui.table.TableView;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListItemEditor;
import com.intellij.util.ui.ListTableModel;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import java.util.List;

public class TableModelEditor<T> {
  private final ListTableModel<T> myModel;
  private final String myEmptyText;

  public TableModelEditor() {
    this(List.of(), new ColumnInfo[0], null, "");
  }

  @SuppressWarnings("unchecked")
  public TableModelEditor(List<T> items, ColumnInfo[] columns, ListItemEditor<T> itemEditor, String emptyText) {
    myModel = new ListTableModel<>((ColumnInfo<T, ?>[])columns, items, -1, javax.swing.SortOrder.UNSORTED);
    myEmptyText = emptyText;
  }

  public ListTableModel<T> getModel() {
    return myModel;
  }

  protected boolean canCreateElement() {
    return true;
  }

  /** The table of the items. */
  public JComponent createComponent() {
    // Only the table in a scroll pane, while the platform's editor also adds a toolbar to add and
    // remove items.
    TableView<T> table = new TableView<>(myModel);
    table.getEmptyText().setText(myEmptyText);
    return new JScrollPane(table);
  }

  /** A column whose cells the user edits. */
  public abstract static class EditableColumnInfo<Item, Aspect> extends ColumnInfo<Item, Aspect> {
    public EditableColumnInfo() {
      super("");
    }

    public EditableColumnInfo(String name) {
      super(name);
    }

    @Override
    public boolean isCellEditable(Item item) {
      return true;
    }
  }
}
