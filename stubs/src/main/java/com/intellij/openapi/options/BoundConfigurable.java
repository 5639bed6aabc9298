// Stand-in for the IDE host: a settings page built as a bound panel.
package com.intellij.openapi.options;

import com.intellij.openapi.ui.DialogPanel;

import javax.swing.*;

public abstract class BoundConfigurable implements Configurable {
  private final String myDisplayName;
  private DialogPanel myPanel;

  protected BoundConfigurable(String displayName) {
    myDisplayName = displayName;
  }

  public abstract DialogPanel createPanel();

  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public JComponent createComponent() {
    if (myPanel == null) myPanel = createPanel();
    return myPanel;
  }

  @Override
  public boolean isModified() {
    // Until createComponent runs, this reports no change; the IDE's version builds the panel
    // first.
    return myPanel != null && myPanel.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    if (myPanel != null) myPanel.apply();
  }

  @Override
  public void reset() {
    if (myPanel != null) myPanel.reset();
  }
}
