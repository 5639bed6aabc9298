// Stand-in for the IDE host: where a data grid's request comes from.
package com.intellij.database.datagrid;

public class GridRequestSource {
  public interface RequestPlace {
  }

  public final RequestPlace place;

  public GridRequestSource(RequestPlace place) {
    this.place = place;
  }
}
