/*
 * Puts two independent permission forms on tabs, one for files and one for folders, and passes the
 * editor calls to both. Listeners and messages go to each form. The whole is valid only when both
 * numbers are.
 */
package com.jetbrains.plugins.webDeployment.ui;

import javax.swing.*;
import javax.swing.event.ChangeListener;

/**
 * The permissions of files and of folders, on two tabs.
 */
public class PermissionsEditorTabForm implements PermissionsEditor {
  private final PermissionsEditorForm myFiles = new PermissionsEditorForm();
  private final PermissionsEditorForm myFolders = new PermissionsEditorForm();
  private final JTabbedPane myContentPane = new JTabbedPane();

  public PermissionsEditorTabForm() {
    // Files is the first tab and folders the second.
    myContentPane.addTab(com.jetbrains.plugins.webDeployment.WDBundle.message("permissions.files.tab"), myFiles.getContentPane());
    myContentPane.addTab(com.jetbrains.plugins.webDeployment.WDBundle.message("permissions.folders.tab"), myFolders.getContentPane());
  }

  public void setFilesPermissions(int permissions) {
    myFiles.setPermissions(permissions);
  }

  public void setFoldersPermissions(int permissions) {
    myFolders.setPermissions(permissions);
  }

  /** -2 when invalid. */
  public int getFilesPermissions() {
    return myFiles.getPermissions();
  }

  public int getFoldersPermissions() {
    return myFolders.getPermissions();
  }

  public boolean isValid() {
    return myFiles.isValid() && myFolders.isValid();
  }

  public void removeMnemonics() {
  }

  public void addListener(ChangeListener listener) {
    // A change on either tab reaches the listener, and the event's source is that tab's form, not
    // this one.
    myFiles.addListener(listener);
    myFolders.addListener(listener);
  }

  public void showMessage(String message) {
    myFiles.showMessage(message);
    // The same message goes to both tabs, so it shows whichever tab is open.
    myFolders.showMessage(message);
  }

  public JComponent getContentPane() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    // Focus starts in the files tab's number field.
    return myFiles.getPreferredFocusedComponent();
  }
}
