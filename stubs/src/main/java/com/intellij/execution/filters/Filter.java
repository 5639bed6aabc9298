// Stand-in for the IDE host: a console filter that turns output lines into links.
package com.intellij.execution.filters;

public interface Filter {
  Result applyFilter(String line, int entireLength);

  class Result {
  }

  Filter[] EMPTY_ARRAY = new Filter[0];
}
