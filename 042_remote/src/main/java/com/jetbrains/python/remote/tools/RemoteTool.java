package com.jetbrains.python.remote.tools;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.remotesdk.RemoteSdkData;
import com.intellij.remotesdk.RemoteSdkDataHolder;
import com.intellij.tools.Tool;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;

/**
 * An external tool that runs on a remote host over SSH: the tool's program, parameters and working folder are taken as paths on
 * that host.
 */
public class RemoteTool extends Tool {
  private static final Logger LOG = Logger.getInstance(RemoteTool.class);

  private final RemoteSdkDataHolder myRemoteSdkData = new RemoteSdkDataHolder("");

  /** The remote host's connection. */
  public RemoteSdkData getRemoteSdkData() {
    return myRemoteSdkData;
  }

  public void setRemoteSdkData(RemoteSdkData data) {
    RemoteSdkUtil.copyRemoteSdkData(data, myRemoteSdkData);
  }

  /**
   * Runs the tool on its host in a run console of the context's project; false when there is no project or it could not start.
   */
  @Override
  public boolean execute(AnActionEvent event, DataContext dataContext, long executionId, ProcessListener processListener) {
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) {
      return false;
    }
    final RemoteToolRunProfile profile = new RemoteToolRunProfile(this, myRemoteSdkData, dataContext);
    final ProgramRunner<?> runner = ProgramRunner.getRunner(DefaultRunExecutor.EXECUTOR_ID, profile);
    if (runner == null) {
      return false;
    }
    final ExecutionEnvironment environment = new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, profile, project);
    try {
      environment.getRunner().execute(environment);
      final RunContentDescriptor descriptor = environment.getContentToReuse();
      if (descriptor == null || descriptor.getProcessHandler() == null) {
        return false;
      }
      if (processListener != null) {
        descriptor.getProcessHandler().addProcessListener(processListener);
      }
      if (!descriptor.getProcessHandler().isStartNotified()) {
        descriptor.getProcessHandler().startNotify();
      }
      return true;
    }
    catch (ExecutionException e) {
      LOG.info(e);
      return false;
    }
  }
}
