// Stand-in for the IDE host: UI-thread helpers.
package com.intellij.ui;

import javax.swing.SwingUtilities;

public final class AppUIUtil {
  public static void invokeOnEdt(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }
}
