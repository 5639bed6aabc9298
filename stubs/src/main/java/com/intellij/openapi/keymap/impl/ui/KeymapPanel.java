// Stand-in for the IDE host: the keymap settings page (its shortcut tree is not shown here).
package com.intellij.openapi.keymap.impl.ui;

import com.intellij.openapi.options.Configurable;

import javax.swing.*;

public class KeymapPanel implements Configurable {
  @Override
  public String getDisplayName() {
    return "Keymap";
  }

  @Override
  public JComponent createComponent() {
    return new JPanel();
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
  }
}
