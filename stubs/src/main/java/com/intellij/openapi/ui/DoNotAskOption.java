// Stand-in for the IDE host: the "do not ask again" option of a message dialog.
package com.intellij.openapi.ui;

public interface DoNotAskOption {
  boolean isToBeShown();
}
