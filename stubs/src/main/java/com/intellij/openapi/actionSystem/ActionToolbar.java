// Stand-in for the IDE host: a toolbar of actions.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {
  JComponent getComponent();

  /** The toolbar's actions as they stand now. */
  default java.util.List<AnAction> getActions() {
    return java.util.List.of();
  }

  default void setSecondaryActionsTooltip(String tooltip) {
  }
}
