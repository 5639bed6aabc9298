package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ide.ui.ListCellRendererWrapper;
import com.jetbrains.plugins.webDeployment.config.AccessType;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * The connection tab of a server's settings. Of it only the access-type renderer is here: the tab itself is not in the
 * files.
 */
public class WebServerConfigForm {
  /** Shows an access type with its title and icon. */
  public static class AccessTypeComboRenderer extends ListCellRendererWrapper<AccessType> {
    public AccessTypeComboRenderer(ListCellRenderer renderer) {
      super(renderer);
    }

    @Override
    public void customize(JList list, AccessType value, int index, boolean selected, boolean hasFocus) {
      if (value != null) {
        setText(value.getTitle());
        setIcon(value.getIcon());
      }
    }
  }
}
