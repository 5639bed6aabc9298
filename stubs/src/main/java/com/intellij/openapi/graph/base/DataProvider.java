// Stand-in for the IDE host (the graph library): data attached to a graph.
package com.intellij.openapi.graph.base;

public interface DataProvider {
  Object get(Object dataHolder);
}
