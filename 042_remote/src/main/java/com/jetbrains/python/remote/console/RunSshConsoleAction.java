/*
 * Action that opens an SSH terminal. It reads the saved connection kind, id and charset from the
 * project's SshConsoleOptionsProvider. RemoteDataProducer then resolves that connection or asks
 * the user to pick one, and an SshTerminalRunner is started with the resulting remote data.
 */
package com.jetbrains.python.remote.console;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.remotesdk.RemoteSdkData;
import com.intellij.util.Consumer;
import com.jetbrains.plugins.remotesdk.console.SshTerminalRunner;

/**
 * DumbAware keeps the action usable while indexes are being built.
 */
public class RunSshConsoleAction extends AnAction implements DumbAware {

  /**
   * Visible and enabled in every context, whatever data the event carries.
   */
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setVisible(true);
    e.getPresentation().setEnabled(true);
  }

  public void actionPerformed(AnActionEvent e) {
    runSshConsole(e);
  }

  /**
   * The runner starts only inside the consumer, so no terminal opens if no host exists or the
   * popup is dismissed. The charset is read when the consumer runs, not when the action starts.
   */
  public void runSshConsole(final AnActionEvent event) {
    final Project project = event.getData(PlatformDataKeys.PROJECT);
    final SshConsoleOptionsProvider optionsProvider = SshConsoleOptionsProvider.getInstance(project);
    new RemoteDataProducer().withActionEvent(event).produceRemoteData(optionsProvider.getConnectionType(),
                                                                                 optionsProvider.getConnectionId(),
                                                                                 new Consumer<RemoteSdkData>() {
                                                                                   @Override
                                                                                   public void consume(RemoteSdkData data) {
                                                                                     SshTerminalRunner runner =
                                                                                       new SshTerminalRunner(project, data, optionsProvider.getCharset());
                                                                                     runner.run();
                                                                                   }
                                                                                 });
  }

}
