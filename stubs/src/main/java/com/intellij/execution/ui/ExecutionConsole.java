// Stand-in for the IDE host: what a run shows.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

import javax.swing.*;

public interface ExecutionConsole extends Disposable {
  JComponent getComponent();

  JComponent getPreferredFocusableComponent();
}
