// Stand-in for the IDE host: an index of a row or column in a data grid's model.
package com.intellij.database.datagrid;

public final class ModelIndex<T> {
  private final int myValue;

  private ModelIndex(int value) {
    myValue = value;
  }

  public static <T> ModelIndex<T> forColumn(int value) {
    return new ModelIndex<>(value);
  }

  public int asInteger() { return myValue; }

  @Override
  public boolean equals(Object o) {
    return o instanceof ModelIndex && ((ModelIndex<?>)o).myValue == myValue;
  }

  @Override
  public int hashCode() { return myValue; }
}
