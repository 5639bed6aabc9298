// Stand-in for the IDE host (the diagrams plug-in): makes the graph's data providers.
package com.intellij.diagram;

import com.intellij.openapi.graph.base.DataProvider;

public final class DataProviderFactory {
  public static DataProvider create(Object value) {
    return dataHolder -> value;
  }
}
