// Stand-in for the IDE host: the remote-collaboration settings page.
package com.jetbrains.rd.platform.codeWithMe.options;

import com.intellij.openapi.options.Configurable;

import javax.swing.*;

/**
 * An empty stub: it has no display name and no settings page, never reports a change, and apply
 * does nothing.
 */
public class CodeWithMeConfigurable implements Configurable {
  @Override
  public String getDisplayName() {
    return null;
  }

  @Override
  public JComponent createComponent() {
    return null;
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
  }
}
