// Stand-in for the IDE host: a splitter with a thin divider.
package com.intellij.ui;

public class OnePixelSplitter extends JBSplitter {
  public OnePixelSplitter(boolean vertical, float proportion) {
    super(vertical, proportion);
  }
}
