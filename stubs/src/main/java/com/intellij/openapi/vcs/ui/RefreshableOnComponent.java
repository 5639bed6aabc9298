// Stand-in for the IDE host: an option panel of the commit dialog.
package com.intellij.openapi.vcs.ui;

import javax.swing.JComponent;

public interface RefreshableOnComponent {
  JComponent getComponent();

  void refresh();

  void saveState();

  void restoreState();
}
