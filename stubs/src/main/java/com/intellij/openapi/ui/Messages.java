// Stand-in for the IDE host: message dialogs; with no window they are printed, and a question is answered with its first button.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.*;

public class Messages {
  public static final int OK = 0;

  public static Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  public static void showErrorDialog(Project project, String message, String title) {
    System.out.println("[" + title + "] " + message);
  }

  public static void showErrorDialog(String message, String title) {
    showErrorDialog(null, message, title);
  }

  public static int showOkCancelDialog(Project project, String message, String title, Icon icon) {
    System.out.println("[" + title + "] " + message + " (OK)");
    return OK;
  }

  public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
    System.out.println("[" + title + "] " + message + " (Yes)");
    return 0;
  }
}
