// Stand-in for the IDE host: the dialog asking for a password kept in the password safe (nobody answers it here).
package com.intellij.ide.passwordSafe.ui;

public class PasswordSafePromptDialog {
  public static String askPassword(String title, String message, Class<?> requestor, String key, boolean resetPassword) {
    return null;
  }
}
