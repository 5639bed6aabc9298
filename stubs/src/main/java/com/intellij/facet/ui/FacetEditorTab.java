// Stand-in for the IDE host: a tab of a facet's settings.
package com.intellij.facet.ui;

import javax.swing.JComponent;

public abstract class FacetEditorTab {
  public abstract String getDisplayName();

  public abstract JComponent createComponent();

  public abstract boolean isModified();

  public void apply() {
  }

  public void reset() {
  }

  public void disposeUIResources() {
  }

  public String getHelpTopic() {
    return null;
  }
}
