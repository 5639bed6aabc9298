// Stand-in for the IDE host: marks of the kinds of user-visible texts.
package com.intellij.openapi.util;

public final class NlsContexts {
  public @interface DialogTitle {
  }

  public @interface Label {
  }
}
