// Stand-in for the IDE host: an animated icon (a blank placeholder here).
package com.intellij.ui;

import javax.swing.*;
import java.awt.*;

public class AnimatedIcon implements Icon {
  @Override public void paintIcon(Component c, Graphics g, int x, int y) { }
  @Override public int getIconWidth() { return 16; }
  @Override public int getIconHeight() { return 16; }

  public static class Default extends AnimatedIcon {
    public static final Default INSTANCE = new Default();
  }
}
