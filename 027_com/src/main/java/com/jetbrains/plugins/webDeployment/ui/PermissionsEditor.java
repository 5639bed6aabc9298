package com.jetbrains.plugins.webDeployment.ui;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * An editor of Unix permissions inside a dialog: it tells its listeners of each change and shows a message (an error,
 * or none).
 */
public interface PermissionsEditor {
  void addListener(ChangeListener listener);

  void showMessage(String message);

  JComponent getContentPane();

  JComponent getPreferredFocusedComponent();
}
