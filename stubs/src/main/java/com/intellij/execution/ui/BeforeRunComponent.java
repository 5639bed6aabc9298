// Stand-in for the IDE host: the list of tasks to do before a run, in a run configuration's editor.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JPanel;

public class BeforeRunComponent extends JPanel {
  public BeforeRunComponent(Disposable parentDisposable) {
  }
}
