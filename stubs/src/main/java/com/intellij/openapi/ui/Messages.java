// Stand-in for the IDE host: message dialogs; with no window they are printed, a question is answered with its first button, and nothing is entered.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import com.intellij.openapi.util.IconLoader;
import java.awt.Component;
import javax.swing.*;

/**
 * Each dialog prints "[title] message" to standard output and answers 0 (OK, YES or the first
 * option), where IntelliJ shows a window and returns the user's choice; input dialogs give null,
 * as if cancelled.
 */
public class Messages {
  public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue, InputValidator validator) {
    return null;
  }

  public static final int OK = 0;

  public static final int YES = 0;

  public static final int NO = 1;

  public static final int CANCEL = 2;

  private static int print(String title, String message) {
    System.out.println("[" + title + "] " + message);
    return 0;
  }

  public static Icon getQuestionIcon() {
    return IconLoader.getIcon("/general/questionDialog.png", Messages.class);
  }

  public static Icon getWarningIcon() {
    return IconLoader.getIcon("/general/warningDialog.png", Messages.class);
  }

  public static Icon getErrorIcon() {
    return IconLoader.getIcon("/general/errorDialog.png", Messages.class);
  }

  public static int showOkCancelDialog(Project project, String message, String title, Icon icon) {
    return print(title, message);
  }

  public static int showOkCancelDialog(String message, String title, Icon icon) {
    return print(title, message);
  }

  public static int showYesNoDialog(Component parent, String message, String title, Icon icon) {
    return print(title, message);
  }

  public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
    return print(title, message);
  }

  /**
   * defaultOptionIndex is ignored; the answer is 0 even when the default button is another.
   */
  public static int showDialog(Project project, String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
    return print(title, message);
  }

  public static int showDialog(Component parent, String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
    return print(title, message);
  }

  public static void showErrorDialog(Project project, String message, String title) {
    print(title, message);
  }

  public static void showErrorDialog(String message, String title) {
    print(title, message);
  }

  public static void showInfoMessage(String message, String title) {
    print(title, message);
  }

  public static void showInfoMessage(Project project, String message, String title) {
    print(title, message);
  }

  public static void showWarningDialog(Project project, String message, String title) {
    print(title, message);
  }

  public static void showWarningDialog(String message, String title) {
    print(title, message);
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon) {
    return null;
  }

  /** A password prompt: with no window here it ends cancelled. */
  public static String showPasswordDialog(Project project, String message, String title, Icon icon) {
    return null;
  }

  public static String showInputDialog(String message, String title, Icon icon, String initialValue, InputValidator validator) {
    return null;
  }

  public static int showChooseDialog(String message, String title, String[] values, String initialValue, Icon icon) {
    return print(title, message);
  }

  public static void showErrorDialog(Component parent, String message, String title) {
    print(title, message);
  }

  public static void showInfoMessage(Component parent, String message, String title) {
    print(title, message);
  }

  public static void showErrorDialog(Component parent, String message) {
    // Prints with the title null, as "[null] message".
    print(null, message);
  }

  public static String showInputDialog(Component parent, String message, String title, Icon icon, String initialValue, InputValidator validator) {
    print(title, message);
    return null;
  }
}
