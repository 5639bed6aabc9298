// Stand-in for the IDE host: removes the selected rows of a ListTable.
package com.intellij.codeInspection.ui;

public class RemoveAction {
  private final ListTable myTable;

  public RemoveAction(ListTable table) {
    myTable = table;
  }
}
