package com.jetbrains.python.remote.tools;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remotesdk.RemoteSdkDataHolder;
import com.intellij.tools.ToolEditorDialog;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import java.awt.GridLayout;

/**
 * Edits a remote tool of a group: its name, program, parameters and working folder on the remote host, and that host's SSH
 * connection (host, port, user, password).
 */
public class RemoteToolEditorDialog extends ToolEditorDialog {
  private final String myGroupName;
  private final JTextField myName = new JTextField();
  private final JTextField myProgram = new JTextField();
  private final JTextField myParameters = new JTextField();
  private final JTextField myWorkingDirectory = new JTextField();
  private final JTextField myHost = new JTextField();
  private final JTextField myPort = new JTextField("22");
  private final JTextField myUserName = new JTextField();
  private final JPasswordField myPassword = new JPasswordField();

  public RemoteToolEditorDialog(JComponent parent, String groupName) {
    super(parent, "Edit Remote Tool");
    myGroupName = groupName;
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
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

  public void setData(RemoteTool tool) {
    myName.setText(tool.getName());
    myProgram.setText(tool.getProgram());
    myParameters.setText(tool.getParameters());
    myWorkingDirectory.setText(tool.getWorkingDirectory());
    myHost.setText(tool.getRemoteSdkData().getHost());
    myPort.setText(String.valueOf(tool.getRemoteSdkData().getPort()));
    myUserName.setText(tool.getRemoteSdkData().getUserName());
    myPassword.setText(tool.getRemoteSdkData().getPassword());
  }

  /** A tool of the dialog's group made from the fields. */
  public RemoteTool getData() {
    final RemoteTool tool = new RemoteTool();
    tool.setName(myName.getText());
    tool.setGroup(myGroupName);
    tool.setProgram(myProgram.getText());
    tool.setParameters(myParameters.getText());
    tool.setWorkingDirectory(myWorkingDirectory.getText());
    final RemoteSdkDataHolder data = new RemoteSdkDataHolder("");
    data.setHost(myHost.getText());
    data.setPort(StringUtil.parseInt(myPort.getText(), 22));
    data.setUserName(myUserName.getText());
    data.setPassword(new String(myPassword.getPassword()));
    tool.setRemoteSdkData(data);
    return tool;
  }
}
