// Stand-in for the IDE host: computes a value on a pooled thread, then calls finished() on the UI thread.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.ApplicationManager;

import javax.swing.*;

public abstract class SwingWorker<T> {
  private volatile T myValue;

  public abstract T construct();

  public void finished() {
  }

  public T get() {
    return myValue;
  }

  public void start() {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        myValue = construct();
      }
      finally {
        SwingUtilities.invokeLater(this::finished);
      }
    });
  }
}
