// Stand-in for the IDE host: a button of the merge dialog.
package com.intellij.openapi.diff;

import com.intellij.openapi.ui.DialogWrapper;

public abstract class ActionButtonPresentation {
  private final String myName;

  public ActionButtonPresentation(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public abstract void run(DialogWrapper dialog);
}
