// Stand-in for the forms runtime: a grid layout, laid out here by Swing's grid-bag layout.
package com.intellij.uiDesigner.core;

import java.awt.*;

public class GridLayoutManager extends GridBagLayout {
  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally,
                           boolean sameSizeVertically) {
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    if (constraints instanceof GridConstraints c) {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = c.myColumn;
      gbc.gridy = c.myRow;
      gbc.gridwidth = c.myColSpan;
      gbc.gridheight = c.myRowSpan;
      // the forms' fill: 1 horizontal, 2 vertical, 3 both
      gbc.fill = new int[]{GridBagConstraints.NONE, GridBagConstraints.HORIZONTAL, GridBagConstraints.VERTICAL, GridBagConstraints.BOTH}[c.myFill & 3];
      gbc.weightx = (c.myFill & 1) != 0 ? 1 : 0;
      gbc.weighty = (c.myFill & 2) != 0 ? 1 : 0;
      constraints = gbc;
    }
    super.addLayoutComponent(comp, constraints);
  }
}
