// Stand-in for the IDE host: a run state that starts a process and attaches a console to it.
package com.intellij.execution.configurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;

public abstract class CommandLineState implements RunProfileState {
  private final ExecutionEnvironment myEnvironment;
  private com.intellij.execution.filters.TextConsoleBuilder myConsoleBuilder;

  protected CommandLineState(ExecutionEnvironment environment) {
    myEnvironment = environment;
  }

  public ExecutionEnvironment getEnvironment() {
    return myEnvironment;
  }

  protected abstract ProcessHandler startProcess() throws ExecutionException;

  public void setConsoleBuilder(com.intellij.execution.filters.TextConsoleBuilder consoleBuilder) {
    myConsoleBuilder = consoleBuilder;
  }

  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    ProcessHandler processHandler = startProcess();
    // Here there is no overridable console step: without a set builder the console is a new
    // ConsoleViewImpl, where the IDE calls createConsole.
    ConsoleView console = myConsoleBuilder != null ? myConsoleBuilder.getConsole()
                                                   : new ConsoleViewImpl(myEnvironment == null ? null : myEnvironment.getProject(), true);
    console.attachToProcess(processHandler);
    return new DefaultExecutionResult(console, processHandler);
  }
}
