// Stand-in for the IDE host: message dialogs; without a display the start prints them.
package com.intellij.openapi.ui;

import com.intellij.idea.Main;

public class Messages {
  public static void showErrorDialog(String message, String title) {
    Main.output().println("error dialog: " + title + ": " + message);
  }
}
