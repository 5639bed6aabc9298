// Stand-in for the IDE host: a data grid's sorting model: the ordering set on it becomes the applied one on apply().
package com.intellij.database.datagrid;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public abstract class AbstractGridSortingModel<Row, Column> implements GridSortingModel<Row, Column> {
  private final Supplier<Object> myGridSupplier;
  private List<RowSortOrder<ModelIndex<Column>>> myOrdering = new ArrayList<>();
  private List<RowSortOrder<ModelIndex<Column>>> myAppliedOrdering = new ArrayList<>();

  protected AbstractGridSortingModel(Supplier<Object> gridSupplier) {
    myGridSupplier = gridSupplier;
  }

  public abstract boolean supportsAdditiveSorting();

  public abstract boolean isSortingEnabled();

  public abstract String getAppliedSortingText();

  public void setOrdering(List<RowSortOrder<ModelIndex<Column>>> ordering) {
    myOrdering = new ArrayList<>(ordering);
  }

  public List<RowSortOrder<ModelIndex<Column>>> getOrdering() { return myOrdering; }

  @Override
  public List<RowSortOrder<ModelIndex<Column>>> getAppliedOrdering() { return myAppliedOrdering; }

  @Override
  public void apply() {
    myAppliedOrdering = new ArrayList<>(myOrdering);
  }
}
