// Stand-in for the IDE host: a wizard step not left because the user cancelled; the wizard shows no message.
package com.intellij.ide.wizard;

public class CommitStepCancelledException extends CommitStepException {
  public CommitStepCancelledException() {
    super(null);
  }
}
