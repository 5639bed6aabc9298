// Stand-in for the IDE host: formats a data grid's cell values as text.
package com.intellij.database.extractors;

public class BaseObjectFormatter {
  public String objectToString(Object value) {
    return value == null ? "null" : value.toString();
  }
}
