// Stand-in for the IDE host: a flow layout that wraps its rows.
package com.intellij.util.ui;

import java.awt.FlowLayout;

public class WrapLayout extends FlowLayout {
  public WrapLayout(int align, int hgap, int vgap) {
    super(align, hgap, vgap);
  }
}
