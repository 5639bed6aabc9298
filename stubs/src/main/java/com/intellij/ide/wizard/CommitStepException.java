// Stand-in for the IDE host: a wizard step refusing to be left, with the message the wizard shows.
package com.intellij.ide.wizard;

public class CommitStepException extends Exception {
  public CommitStepException(String message) {
    super(message);
  }
}
