// Stand-in for the IDE host: a project's main window.
package com.intellij.openapi.wm;

import javax.swing.JComponent;

public interface IdeFrame {
  JComponent getComponent();
}
