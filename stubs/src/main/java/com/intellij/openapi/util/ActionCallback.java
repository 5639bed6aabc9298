// Stand-in for the IDE host: the outcome of an action that finishes later: done, or rejected with an error.
package com.intellij.openapi.util;

public class ActionCallback {
  public static final ActionCallback DONE = new ActionCallback().setDone();

  private boolean myDone;
  private String myError;

  public ActionCallback setDone() {
    myDone = true;
    return this;
  }

  public ActionCallback reject(String error) {
    myError = error;
    return this;
  }

  public boolean isDone() { return myDone; }
  public boolean isRejected() { return myError != null; }
  public String getError() { return myError; }
}
