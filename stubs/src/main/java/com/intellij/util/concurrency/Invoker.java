// Stand-in for the IDE host: runs a tree model's tasks on one thread.
package com.intellij.util.concurrency;

import com.intellij.openapi.Disposable;

public class Invoker {
  /** Runs the task later on the UI thread. */
  public void invokeLater(Runnable task) {
    javax.swing.SwingUtilities.invokeLater(task);
  }

  public static Invoker forEventDispatchThread(Disposable parent) {
    return new Invoker();
  }
}
