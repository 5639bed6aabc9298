// Stand-in for the IDE host: small square icons filled with colours.
package com.intellij.xml.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Unlike the host's cache, getIcon here builds a new single-colour ColorIcon on every call and
 * keeps nothing.
 */
public class ColorIconCache {
  private static final ColorIconCache ourInstance = new ColorIconCache();

  public static ColorIconCache getIconCache() {
    return ourInstance;
  }

  public Icon getIcon(Color color, int size) {
    return new ColorIcon(size, new Color[]{color});
  }

  /** The colours side by side, in equal stripes. */
  public static class ColorIcon implements Icon {
    private final int mySize;
    private final Color[] myColors;

    public ColorIcon(int size, Color[] colors) {
      mySize = size;
      myColors = colors;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      for (int i = 0; i < myColors.length; i++) {
        g.setColor(myColors[i]);
        g.fillRect(x + mySize * i / myColors.length, y, mySize / myColors.length + 1, mySize);
      }
    }

    public int getIconWidth() {
      return mySize;
    }

    public int getIconHeight() {
      return mySize;
    }
  }
}
