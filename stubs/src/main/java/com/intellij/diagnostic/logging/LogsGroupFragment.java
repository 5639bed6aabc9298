// Stand-in for the IDE host: the logs fragment of a run configuration's editor.
package com.intellij.diagnostic.logging;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.ui.SettingsEditorFragment;

import javax.swing.JPanel;

public class LogsGroupFragment<T extends RunConfigurationBase> extends SettingsEditorFragment<T, JPanel> {
  public LogsGroupFragment() {
    super("logs", new JPanel(), (s, c) -> { }, (s, c) -> { });
  }
}
