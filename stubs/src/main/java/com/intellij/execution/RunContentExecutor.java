// Stand-in for the IDE host: shows a running process in a console of the Run window; here the console is standard output.
package com.intellij.execution;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Key;

public class RunContentExecutor {
  private final Project myProject;
  private final ProcessHandler myProcess;
  private String myTitle = "Run";
  private Runnable myAfterCompletion;

  public RunContentExecutor(Project project, ProcessHandler process) {
    myProject = project;
    myProcess = process;
  }

  public RunContentExecutor withTitle(String title) {
    myTitle = title;
    return this;
  }

  public RunContentExecutor withRerun(Runnable rerun) {
    return this;
  }

  public RunContentExecutor withStop(Runnable stop, Computable<Boolean> stopEnabled) {
    return this;
  }

  public RunContentExecutor withHelpId(String helpId) {
    return this;
  }

  public RunContentExecutor withAfterCompletion(Runnable afterCompletion) {
    myAfterCompletion = afterCompletion;
    return this;
  }

  /** What is typed in the console goes to the process: the start's terminal, when it has one; else the process's input ends. */
  private void forwardInput() {
    java.io.OutputStream input = myProcess.getProcessInput();
    if (input == null) return;
    if (System.console() == null) {
      try {
        input.close();
      }
      catch (java.io.IOException ignored) {
      }
      return;
    }
    Thread forward = new Thread(() -> {
      try {
        byte[] buffer = new byte[1024];
        for (int n; (n = System.in.read(buffer)) > 0 && !myProcess.isProcessTerminated(); ) {
          input.write(buffer, 0, n);
          input.flush();
        }
        input.close();
      }
      catch (java.io.IOException ignored) {
      }
    }, myTitle + " input");
    forward.setDaemon(true);
    forward.start();
  }

  /** Prints the process's output under the title until it ends, then runs the after-completion step. */
  public void run() {
    System.out.println("[" + myTitle + "]");
    myProcess.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        System.out.print(event.getText());
      }
    });
    myProcess.startNotify();
    forwardInput();
    myProcess.waitFor();
    if (myAfterCompletion != null) myAfterCompletion.run();
  }
}
