// Stand-in for the IDE host: a settings page.
package com.intellij.openapi.options;

import javax.swing.*;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() {
  }

  default void disposeUIResources() {
  }

  default String getHelpTopic() {
    return null;
  }

  /** A page that is shown without a scroll pane around it. */
  interface NoScroll {
  }
}
