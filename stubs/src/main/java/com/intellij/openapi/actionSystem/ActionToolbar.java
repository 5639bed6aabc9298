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

  /** The component whose data context the toolbar's actions get. */
  default JComponent getTargetComponent() {
    return null;
  }

  default void setTargetComponent(JComponent component) {
  }

  /** Updates the actions now, as the host does before it shows the toolbar. */
  default void updateActionsImmediately() {
  }
}
