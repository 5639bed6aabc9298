// Stand-in for the IDE host: runs code on the event thread and waits for it.
package com.intellij.ui;

import javax.swing.SwingUtilities;
import java.lang.reflect.InvocationTargetException;

public final class GuiUtils {
  public static void runOrInvokeAndWait(Runnable runnable) throws InvocationTargetException, InterruptedException {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeAndWait(runnable);
  }
}
