// Stand-in for the IDE host: runs on the Swing thread.
package com.intellij.util.ui;

import javax.swing.SwingUtilities;

public class UIUtil {
  public static void invokeAndWaitIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    }
    else {
      try {
        SwingUtilities.invokeAndWait(runnable);
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }
}
