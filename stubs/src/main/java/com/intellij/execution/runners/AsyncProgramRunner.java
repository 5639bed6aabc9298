// Stand-in for the IDE host: a runner whose run content comes later, as a promise.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.concurrency.Promise;

import javax.swing.SwingUtilities;
import java.util.concurrent.CountDownLatch;

public abstract class AsyncProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
  protected abstract Promise<RunContentDescriptor> execute(ExecutionEnvironment environment, RunProfileState state) throws ExecutionException;

  /** Runs the state; off the UI thread waits until the run content is there (the start reads it at once). */
  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getState();
    if (state == null) return;
    CountDownLatch settled = new CountDownLatch(1);
    Promise<RunContentDescriptor> promise = execute(environment, state);
    promise.onSuccess(descriptor -> {
      environment.setContentToReuse(descriptor);
      settled.countDown();
    });
    promise.rejected(error -> settled.countDown());
    if (SwingUtilities.isEventDispatchThread()) return;
    try {
      settled.await();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** The run content of an execution's result: its console and process; the process is started once its console is there. */
  protected RunContentDescriptor showExecutionResult(ExecutionResult executionResult, ExecutionEnvironment environment) {
    if (executionResult == null) return null;
    if (!executionResult.getProcessHandler().isStartNotified()) executionResult.getProcessHandler().startNotify();
    return new RunContentDescriptor(executionResult.getExecutionConsole(), executionResult.getProcessHandler(),
                                    executionResult.getExecutionConsole().getComponent(), environment.getRunProfile().getName());
  }
}
