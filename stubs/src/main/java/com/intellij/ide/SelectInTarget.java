// Stand-in for the IDE host: a place "Select In" can select a file in.
package com.intellij.ide;

public interface SelectInTarget {
  boolean canSelect(SelectInContext context);

  void selectIn(SelectInContext context, boolean requestFocus);

  String getToolWindowId();

  String getMinorViewId();

  float getWeight();
}
