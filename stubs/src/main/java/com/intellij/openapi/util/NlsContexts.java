// Stand-in for the IDE host: marks strings shown in given places of the UI.
package com.intellij.openapi.util;

public final class NlsContexts {
  public @interface NotificationContent {
  }

  public @interface DialogTitle {
  }

  public @interface Label {
  }
}
