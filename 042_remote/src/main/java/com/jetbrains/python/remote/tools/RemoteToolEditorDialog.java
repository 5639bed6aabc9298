/*
 * A dialog of eight labelled fields for a remote tool and its SSH login, laid out two per row; the
 * constructor keeps the group name and then builds the panel through init().
 */
package com.jetbrains.python.remote.tools;

import com.intellij.tools.ToolEditorDialog;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import java.awt.GridLayout;

/**
 * The editor of a remote tool of a group: its name, program, parameters and working folder on the remote host, and that host's
 * SSH connection (host, port, user, password).
 */
public class RemoteToolEditorDialog extends ToolEditorDialog {
  private final String myGroupName;
  private final JTextField myName = new JTextField();
  private final JTextField myProgram = new JTextField();
  private final JTextField myParameters = new JTextField();
  private final JTextField myWorkingDirectory = new JTextField();
  private final JTextField myHost = new JTextField();
  /**
   * Starts at 22, the standard SSH port.
   */
  private final JTextField myPort = new JTextField("22");
  private final JTextField myUserName = new JTextField();
  private final JPasswordField myPassword = new JPasswordField();

  public RemoteToolEditorDialog(JComponent parent, String groupName) {
    super(parent, "Edit Remote Tool");
    myGroupName = groupName;
    // Called last: the field initializers run only after super(...) returns, so building the panel
    // any earlier would find the fields null.
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    // Zero rows lets the grid grow, and with two columns each add call below fills one
    // label-and-field row.
    final JPanel panel = new JPanel(new GridLayout(0, 2));
    add(panel, "Name:", myName);
    add(panel, "Program:", myProgram);
    add(panel, "Parameters:", myParameters);
    add(panel, "Working directory:", myWorkingDirectory);
    add(panel, "Host:", myHost);
    add(panel, "Port:", myPort);
    add(panel, "User name:", myUserName);
    add(panel, "Password:", myPassword);
    return panel;
  }

  private static void add(JPanel panel, String label, JComponent field) {
    panel.add(new JLabel(label));
    panel.add(field);
  }
}
