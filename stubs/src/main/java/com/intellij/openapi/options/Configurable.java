// Stand-in for the IDE host: a settings page.
package com.intellij.openapi.options;

import javax.swing.*;

public interface Configurable {
  /** Marks a settings page that scrolls by itself. */
  interface NoScroll {
  }

  String getDisplayName();

  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() {
  }

  default void disposeUIResources() {
  }
}
