/*
 * Shows an AddServerForm in a dialog and hands back the WebServerConfig it builds. The form is
 * created while init() runs, and a listener on it keeps OK enabled only while the entered name is
 * non-empty.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.Component;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class AddServerDialog extends DialogWrapper {
  private AddServerForm myForm;
  private final boolean myRemoteServersOnly;
  private final boolean myGlobalServersOnly;

  public AddServerDialog(Component parent, boolean remoteServersOnly, @Nullable Project project) {
    super(parent, false);
    myRemoteServersOnly = remoteServersOnly;
    // With no project, or with the default project, the form is limited to global servers.
    myGlobalServersOnly = project == null || project.isDefault();
    setTitle(WDBundle.message("add.server.dialog.title"));
    setSize(330, 180);
    init();
    // OK starts disabled after init(), so it stays off until a name change fills the name.
    getOKAction().setEnabled(false);
  }

  @Override
  protected String getDimensionServiceKey() {
    // Key under which the dialog's size and position are remembered.
    return "WebDeployment.AddServerDialog.v.1";
  }

  @Override
  protected JComponent createCenterPanel() {
    myForm = new AddServerForm(myRemoteServersOnly, myGlobalServersOnly);
    myForm.addListener(new AddServerForm.Listener() {
      @Override
      public void nameChanged() {
        // A null or empty name disables OK.
        getOKAction().setEnabled(StringUtil.isNotEmpty(myForm.getName()));
      }
    });
    return myForm.getContentPane();
  }

  public WebServerConfig getResult() {
    // Depends on myForm, which exists only after init() has called createCenterPanel.
    return myForm.getResult();
  }

  public JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }
}
