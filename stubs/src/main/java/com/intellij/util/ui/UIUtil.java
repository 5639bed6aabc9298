// Stand-in for the IDE host: UI helpers.
package com.intellij.util.ui;

import javax.swing.*;
import java.awt.*;

public final class UIUtil {
  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }

  public static Color getListBackground() {
    return Color.WHITE;
  }

  public static boolean isUnderDarcula() {
    return false;
  }
}
