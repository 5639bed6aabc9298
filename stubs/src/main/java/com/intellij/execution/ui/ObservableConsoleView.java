// Stand-in for the IDE host: a console that tells listeners of the text printed into it.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

public interface ObservableConsoleView {
  void addChangeListener(ChangeListener listener, Disposable parent);

  interface ChangeListener {
    void textAdded(String text, ConsoleViewContentType type);
  }
}
