package com.jetbrains.django.run;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a Django server configuration: host, port, additional options, the browser URL, the test
 * server and no-reload switches and the custom run command. An empty port field means no port.
 */
public class DjangoServerRunConfigurationEditor extends SettingsEditor<DjangoServerRunConfiguration> {
  private final JTextField myHost = new JTextField();
  private final JTextField myPort = new JTextField();
  private final JTextField myAdditionalOptions = new JTextField();
  private final JTextField myBrowserUrl = new JTextField();
  private final JCheckBox myRunTestServer = new JCheckBox("Test server");
  private final JCheckBox myRunNoReload = new JCheckBox("No reload");
  private final JCheckBox myUseCustomRunCommand = new JCheckBox("Custom run command:");
  private final JTextField myCustomRunCommand = new JTextField();

  public DjangoServerRunConfigurationEditor(DjangoServerRunConfiguration configuration) {
  }

  @Override
  protected void resetEditorFrom(DjangoServerRunConfiguration configuration) {
    myHost.setText(configuration.getHost());
    myPort.setText(configuration.getPort() == null ? "" : Integer.toString(configuration.getPort()));
    myAdditionalOptions.setText(configuration.getAdditionalOptions());
    myBrowserUrl.setText(configuration.getBrowserUrl());
    myRunTestServer.setSelected(configuration.isRunTestServer());
    myRunNoReload.setSelected(configuration.isRunNoReload());
    myUseCustomRunCommand.setSelected(configuration.isUseCustomRunCommand());
    myCustomRunCommand.setText(configuration.getCustomRunCommand());
  }

  @Override
  protected void applyEditorTo(DjangoServerRunConfiguration configuration) {
    configuration.setHost(myHost.getText().trim());
    String port = myPort.getText().trim();
    configuration.setPort(StringUtil.isEmpty(port) ? null : Integer.valueOf(port));
    configuration.setAdditionalOptions(myAdditionalOptions.getText());
    configuration.setBrowserUrl(myBrowserUrl.getText());
    configuration.setRunTestServer(myRunTestServer.isSelected());
    configuration.setRunNoReload(myRunNoReload.isSelected());
    configuration.setUseCustomRunCommand(myUseCustomRunCommand.isSelected());
    configuration.setCustomRunCommand(myCustomRunCommand.getText());
  }

  @Override
  protected JComponent createEditor() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel("Host:"));
    panel.add(myHost);
    panel.add(new JLabel("Port:"));
    panel.add(myPort);
    panel.add(new JLabel("Additional options:"));
    panel.add(myAdditionalOptions);
    panel.add(new JLabel("Browser URL:"));
    panel.add(myBrowserUrl);
    panel.add(myRunTestServer);
    panel.add(myRunNoReload);
    panel.add(myUseCustomRunCommand);
    panel.add(myCustomRunCommand);
    return panel;
  }
}
