// Stand-in for the IDE host: a run configuration's editor made of fragments, shown one under another.
package com.intellij.execution.ui;

import com.intellij.execution.configuration.RunConfigurationExtensionsManager;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.List;

public abstract class RunConfigurationFragmentedEditor<Settings extends RunConfigurationBase> extends SettingsEditor<Settings> {
  private final Settings myRunConfiguration;
  private List<SettingsEditorFragment<Settings, ?>> myFragments;

  /**
   * The extensions manager is dropped, so fragments from run configuration extensions never join
   * this editor, unlike the IDE's editor, which adds them to its fragments.
   */
  protected RunConfigurationFragmentedEditor(Settings runConfiguration, RunConfigurationExtensionsManager<?, ?> extensionsManager) {
    myRunConfiguration = runConfiguration;
  }

  protected abstract List<SettingsEditorFragment<Settings, ?>> createRunFragments();

  private List<SettingsEditorFragment<Settings, ?>> fragments() {
    if (myFragments == null) myFragments = createRunFragments();
    return myFragments;
  }

  @Override
  protected void resetEditorFrom(Settings s) {
    for (SettingsEditorFragment<Settings, ?> fragment : fragments()) fragment.resetFrom(s);
  }

  @Override
  protected void applyEditorTo(Settings s) throws ConfigurationException {
    for (SettingsEditorFragment<Settings, ?> fragment : fragments()) fragment.applyTo(s);
  }

  @Override
  protected JComponent createEditor() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (SettingsEditorFragment<Settings, ?> fragment : fragments()) panel.add(fragment.getComponent());
    return panel;
  }
}
