// Stand-in for the IDE host: a square of one colour.
package com.intellij.util.ui;

import javax.swing.Icon;
import java.awt.*;

public class ColorIcon implements Icon {
  private final int mySize;
  private final Color myColor;

  public ColorIcon(int size, Color color) {
    mySize = size;
    myColor = color;
  }

  public Color getIconColor() {
    return myColor;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(myColor);
    // Fills the raw size with no scaling, unlike the platform's icon, which scales with the UI.
    g.fillRect(x, y, mySize, mySize);
  }

  @Override public int getIconWidth() { return mySize; }
  @Override public int getIconHeight() { return mySize; }
}
