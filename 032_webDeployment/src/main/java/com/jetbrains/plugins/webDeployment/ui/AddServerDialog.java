/*
 * Dialog for adding a server: it hosts an AddServerForm and keeps OK disabled until the form
 * reports a non-empty name. showAndReturnResult returns the form's WebServerConfig after OK, or
 * null if the dialog was closed any other way.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.Component;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class AddServerDialog extends DialogWrapper {
  private AddServerForm myForm;

  public AddServerDialog(Component parent) {
    super(parent, false);
    setTitle(WDBundle.message("add.server.dialog.title"));
    setSize(330, 180);
    // init() builds the content through createCenterPanel, so myForm is set from here on; OK is
    // then disabled, and only a nameChanged event with a non-empty name enables it again.
    init();
    getOKAction().setEnabled(false);
  }

  /**
   * Key under which the IDE's dimension service remembers this dialog's size and location between
   * openings.
   */
  protected String getDimensionServiceKey() {
    return "WebDeployment.AddServerDialog";
  }

  protected JComponent createCenterPanel() {
    myForm = new AddServerForm();
    myForm.addListener(new AddServerForm.Listener() {
      public void nameChanged() {
        getOKAction().setEnabled(StringUtil.isNotEmpty(myForm.getName()));
      }
    });
    return myForm.getContentPane();
  }

  /**
   * Reads from the form built during init(), so the result reflects whatever the user entered,
   * whether or not the dialog was accepted.
   */
  public WebServerConfig getResult() {
    return myForm.getResult();
  }

  @Nullable
  public WebServerConfig showAndReturnResult() {
    show();
    return isOK() ? getResult() : null;
  }

  public JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }
}
