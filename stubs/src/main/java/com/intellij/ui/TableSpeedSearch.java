// Stand-in for the IDE host: type-to-find in a table.
package com.intellij.ui;

import javax.swing.*;
import java.util.function.Function;

public class TableSpeedSearch {
  public TableSpeedSearch(JTable table) {
  }

  public TableSpeedSearch(JTable table, Function<Object, String> toString) {
  }
}
