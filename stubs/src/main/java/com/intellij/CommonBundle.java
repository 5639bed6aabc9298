// Stand-in for the IDE host: the platform's common button texts.
package com.intellij;

public final class CommonBundle {
  public static String getOkButtonText() {
    return "OK";
  }

  public static String getCancelButtonText() {
    return "Cancel";
  }

  public static String getCloseButtonText() {
    return "Close";
  }

  public static String getContinueButtonText() {
    return "Continue";
  }

  public static String getLoadingTreeNodeText() {
    return "Loading...";
  }
}
