// Stand-in for the IDE host: a column and the direction a data grid sorts it in.
package com.intellij.database.datagrid;

public final class RowSortOrder<T> {
  public enum Type { ASC, DESC, UNSORTED }

  private final T myColumn;
  private final Type myOrder;

  public RowSortOrder(T column, Type order) {
    myColumn = column;
    myOrder = order;
  }

  public T getColumn() { return myColumn; }

  public Type getOrder() { return myOrder; }

  @Override
  public boolean equals(Object o) {
    return o instanceof RowSortOrder && java.util.Objects.equals(((RowSortOrder<?>)o).myColumn, myColumn) && ((RowSortOrder<?>)o).myOrder == myOrder;
  }

  @Override
  public int hashCode() { return java.util.Objects.hash(myColumn, myOrder); }
}
