// Stand-in for the IDE host: a modal dialog with OK and Cancel; with no window it is not shown and ends cancelled.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.*;

public abstract class DialogWrapper {
  private String myTitle;
  private boolean myOK;

  protected DialogWrapper(Project project) {
  }

  protected DialogWrapper(boolean canBeParent) {
  }

  protected DialogWrapper(java.awt.Component parent, boolean canBeParent) {
  }

  protected DialogWrapper(Project project, boolean canBeParent) {
  }

  protected void init() {
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }

  protected abstract JComponent createCenterPanel();

  protected ValidationInfo doValidate() {
    return null;
  }

  public void show() {
    myOK = false;
  }

  public boolean isOK() {
    return myOK;
  }

  /** Shows the dialog; true when it ended with OK. */
  public boolean showAndGet() {
    show();
    return isOK();
  }

  private boolean myResizable = true;

  public void setResizable(boolean resizable) {
    myResizable = resizable;
  }

  public boolean isResizable() {
    return myResizable;
  }

  public void setOKButtonText(String text) {
    getOKAction().putValue(javax.swing.Action.NAME, text);
  }

  public boolean isOKActionEnabled() {
    return getOKAction().isEnabled();
  }

  protected javax.swing.Action[] createActions() {
    return new javax.swing.Action[]{getOKAction()};
  }

  protected javax.swing.Action[] createLeftSideActions() {
    return new javax.swing.Action[0];
  }

  protected void dispose() {
  }

  public void repaint() {
  }

  /** The OK button's work: closes the dialog with OK. */
  protected void doOKAction() {
    if (getOKAction().isEnabled()) close(OK_EXIT_CODE);
  }

  /** A button's action of the dialog. */
  protected abstract class DialogWrapperAction extends javax.swing.AbstractAction {
    protected DialogWrapperAction(String name) {
      super(name);
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
      doAction(e);
    }

    protected abstract void doAction(java.awt.event.ActionEvent e);
  }

  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  private int myExitCode = CANCEL_EXIT_CODE;

  public int getExitCode() {
    return myExitCode;
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    myOK = exitCode == OK_EXIT_CODE;
  }

  public javax.swing.JRootPane getRootPane() {
    return null;
  }

  private final javax.swing.Action myOKAction = new javax.swing.AbstractAction("OK") {
    public void actionPerformed(java.awt.event.ActionEvent e) {
      close(OK_EXIT_CODE);
    }
  };

  protected javax.swing.Action getOKAction() {
    return myOKAction;
  }

  /** The Help button's action: does nothing here (no help system). */
  protected final javax.swing.Action myHelpAction = new javax.swing.AbstractAction("Help") {
    public void actionPerformed(java.awt.event.ActionEvent e) {
    }
  };

  protected javax.swing.Action getHelpAction() {
    return myHelpAction;
  }

  protected String getHelpId() {
    return null;
  }

  public void setSize(int width, int height) {
  }

  protected void setOKActionEnabled(boolean enabled) {
    getOKAction().setEnabled(enabled);
  }

  public javax.swing.JComponent getPreferredFocusedComponent() {
    return null;
  }

  protected String getDimensionServiceKey() {
    return null;
  }

  private String myErrorText;

  /** Shows an error under the dialog's panel (null clears it). */
  protected void setErrorText(String text) {
    myErrorText = text;
  }

  /** True while OK is being pressed (validation then may do the slow checks). */
  protected boolean myPerformAction;

  /** The thread the dialog's checks run on. */
  protected com.intellij.util.Alarm.ThreadToUse getValidationThreadToUse() {
    return com.intellij.util.Alarm.ThreadToUse.SWING_THREAD;
  }
}
