/*
 * Binds three text fields to an App Engine server run configuration. resetEditorFrom copies the
 * configuration into the fields, and applyEditorTo writes them back. The port is converted between
 * Integer and text in each direction.
 */
package com.jetbrains.appengine.run;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits an App Engine server configuration: port, browser URL and additional options. An empty
 * port field means no --port argument.
 */
public class AppEngineServerRunConfigurationEditor extends SettingsEditor<AppEngineServerRunConfiguration> {
  private final JTextField myPort = new JTextField();
  private final JTextField myBrowserUrl = new JTextField();
  private final JTextField myAdditionalOptions = new JTextField();

  public AppEngineServerRunConfigurationEditor(AppEngineServerRunConfiguration configuration) {
  }

  @Override
  protected void resetEditorFrom(AppEngineServerRunConfiguration configuration) {
    // A null port shows as an empty field, and 8080 as "8080".
    myPort.setText(configuration.getPort() == null ? "" : Integer.toString(configuration.getPort()));
    myBrowserUrl.setText(configuration.getBrowserUrl());
    myAdditionalOptions.setText(configuration.getAdditionalOptions());
  }

  @Override
  protected void applyEditorTo(AppEngineServerRunConfiguration configuration) {
    // Whitespace is trimmed first, so " 8080 " stores 8080 and a blank field stores null; any text
    // that is not an integer makes Integer.valueOf throw NumberFormatException.
    String port = myPort.getText().trim();
    configuration.setPort(StringUtil.isEmpty(port) ? null : Integer.valueOf(port));
    configuration.setBrowserUrl(myBrowserUrl.getText());
    configuration.setAdditionalOptions(myAdditionalOptions.getText());
  }

  @Override
  protected JComponent createEditor() {
    JPanel panel = new JPanel();
    // Stacks each label above its field, top to bottom.
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel("Port:"));
    panel.add(myPort);
    panel.add(new JLabel("Browser URL:"));
    panel.add(myBrowserUrl);
    panel.add(new JLabel("Additional options:"));
    panel.add(myAdditionalOptions);
    return panel;
  }
}
