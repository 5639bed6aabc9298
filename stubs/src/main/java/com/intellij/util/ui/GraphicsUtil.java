// Stand-in for the IDE host: antialiased painting on a Graphics, undone by the returned config.
package com.intellij.util.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public final class GraphicsUtil {
  public static GraphicsConfig setupAAPainting(Graphics g) {
    return new GraphicsConfig(g).setupAAPainting();
  }

  public static final class GraphicsConfig {
    private final Graphics2D myG;
    private final Object myAntialiasing;

    GraphicsConfig(Graphics g) {
      myG = (Graphics2D)g;
      myAntialiasing = myG.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    }

    GraphicsConfig setupAAPainting() {
      // Only antialiasing is switched on here, while the platform's helper also sets the stroke
      // control hint.
      myG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      return this;
    }

    public void restore() {
      if (myAntialiasing != null) myG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, myAntialiasing);
    }
  }
}
