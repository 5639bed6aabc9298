// Stand-in for the IDE host: message and input dialogs (no window here: errors go to the log, inputs are cancelled).
package com.intellij.openapi.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.*;

public class Messages {
  private static final Logger LOG = Logger.getInstance(Messages.class);

  public static Icon getQuestionIcon() {
    return null;
  }

  public static void showErrorDialog(String message, String title) {
    LOG.warn(title + ": " + message);
  }

  public static void showErrorDialog(Project project, String message, String title) {
    showErrorDialog(message, title);
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon) {
    return null;
  }

  public static String showInputDialog(String message, String title, Icon icon, String initialValue, InputValidator validator) {
    return null;
  }

  public static int showChooseDialog(String message, String title, String[] values, String initialValue, Icon icon) {
    return -1;
  }
}
