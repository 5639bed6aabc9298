// Stand-in for the IDE host: a console filter that links URLs (no links in the start's console).
package com.intellij.execution.filters;

public class UrlFilter implements Filter {
  @Override
  public Result applyFilter(String line, int entireLength) {
    return null;
  }
}
