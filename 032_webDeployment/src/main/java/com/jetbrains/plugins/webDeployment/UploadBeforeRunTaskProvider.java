/*
 * Provides the upload step that runs before a run configuration, keyed as "FtpUpload". It is
 * offered only when a registered filter enables it, and it is set up in a dialog. executeTask
 * works on the event thread: it resolves the server by id, checks it, collects the existing roots,
 * saves their documents and queues a TransferTask.ListBased. The calling thread then blocks on a
 * semaphore until that task's run finishes and returns its result.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.concurrency.Semaphore;
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.UploadBeforeRunTaskDialog;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.execution.ui.ConsoleViewContentType.ERROR_OUTPUT;
import static com.intellij.execution.ui.ConsoleViewContentType.SYSTEM_OUTPUT;

public class UploadBeforeRunTaskProvider extends BeforeRunTaskProvider<UploadBeforeRunTask> {
  private static final Logger LOG = Logger.getInstance(UploadBeforeRunTaskProvider.class.getName());

  private static final Key<UploadBeforeRunTask> ID = Key.create("FtpUpload");

  public Key<UploadBeforeRunTask> getId() {
    return ID;
  }

  /**
   * Falls back to a generic server label when no server name is stored.
   */
  public String getDescription(RunConfiguration runConfiguration, UploadBeforeRunTask task) {
    final String serverName = task.getServerName();

    if (!StringUtil.isEmpty(serverName)) {
      return WDBundle.message("upload.before.run.step.description", serverName);
    }
    return WDBundle.message("upload.before.run.step.description", WDBundle.message("web.server.capitalized"));
  }

  public boolean hasConfigurationButton() {
    return true;
  }

  @Nullable
  public UploadBeforeRunTask createTask(RunConfiguration runConfiguration) {
    for (UploadableRunConfigurationsFilter filter : UploadableRunConfigurationsFilter.EP_NAME.getExtensions()) {
      if (filter.isUploadBeforeRunEnabled(runConfiguration)) {
        return new UploadBeforeRunTask();
      }
    }
    return null;
  }

  /**
   * The step counts as configured only when the dialog is closed with OK.
   */
  public boolean configureTask(RunConfiguration runConfiguration, UploadBeforeRunTask task) {
    final UploadBeforeRunTaskDialog dialog = new UploadBeforeRunTaskDialog(runConfiguration.getProject(), task);
    dialog.show();
    return dialog.isOK();
  }

  @Override
  public boolean executeTask(final DataContext context, final RunConfiguration configuration, final UploadBeforeRunTask task) {
    final Semaphore done = new Semaphore();
    // Stays false unless the server needs no transfer or the queued task sets it from doRun.
    final Ref<Boolean> result = new Ref(false);
    try {
      ApplicationManager.getApplication().invokeAndWait(new Runnable() {
        public void run() {
          final Project project = PlatformDataKeys.PROJECT.getData(context);
          // No usable project: the step fails silently, without a report, and the semaphore is
          // never taken.
          if (project == null || project.isDisposed() || project.isDefault()) return;

          final PublishConfig publishConfig = PublishConfig.getInstance(project);

          final Pair<String, String> serverIdAndName = Pair.create(task.getServerId(), task.getServerName());
          LOG.assertTrue(serverIdAndName != null);
          // Fails only when both id and name are empty; the lookup below uses the id alone, and
          // the name appears only in the "not exists" message.
          if (StringUtil.isEmpty(serverIdAndName.first) && StringUtil.isEmpty(serverIdAndName.second)) {
            report(project, null, WDBundle.message("server.is.not.specified"), true);
            return;
          }
          WebServerConfig server = WebServersConfigManager.getInstance().findServer(serverIdAndName.first);
          if (server == null) {
            report(project, null, WDBundle.message("server.not.exists", serverIdAndName.second), true);
            return;
          }
          final String error = server.validateFast();
          if (error != null) {
            report(project, null, WDBundle.message("server.invalid", server.getName(), error), true);
            return;
          }
          // A server that needs no transfer is reported as a warning, and the step succeeds
          // without uploading.
          if (!server.needsTransfer()) {
            report(project, null, WDBundle.message("server.is.local", server.getName()), false);
            result.set(true);
            return;
          }

          final Collection<VirtualFile> roots = new ArrayList<VirtualFile>(task.getRoots().size());
          for (String path : task.getRoots()) {
            // Paths that no longer resolve to a valid file are dropped without a report.
            final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
            if (file != null && file.isValid()) {
              roots.add(file);
            }
          }

          final Collection<VirtualFile> files = new DistinctRootsCollections.VirtualFiles(roots);

          // Open documents for these files are saved first, so the upload sends what is in the
          // editor.
          AutoUploadComponent.saveDocumentsSilently(project, files);

          FileTransferToolWindow.printWithTimestamp(project, server, WDBundle.message("upload.on.run", server.getName(), configuration.getName()), SYSTEM_OUTPUT,
                                                    publishConfig.getTraceLevel());

          // Taken only after every check has passed, right before queueing; on any earlier return
          // the semaphore is never taken, so waitFor below returns at once with the result already
          // set.
          done.down();
          
          new TransferTask.ListBased(project, true, publishConfig, server, WDBundle.message("upload.to", server.getName()), true, true, true,
                                       ProjectDeploymentRevisionTracker.getInstance(project)) {
            // Captures doRun's result, and releases the semaphore in finally, so the waiting
            // thread is freed even if doRun throws.
            public void run(@NotNull final ProgressIndicator pi) {
              try {
                result.set(doRun(pi));
              } finally {
                done.up();
              }
            }

            // The operations list comes from scanning the collected files in the transfer context.
            protected ResultWithErrors buildOperationsList(final ExecutionContext context) throws FileSystemException {
              return PublishActionUtil.scanFiles(context, files);
            }
          }.queue();
        }
      }, ModalityState.NON_MODAL);
    }
    catch (Exception e) {
      LOG.error(e);
      return false;
    }

    // Blocks until the queued transfer's run releases the semaphore.
    done.waitFor();

    return result.get();
  }

  /**
   * Makes sure the file transfer tool window is set up, prints the message there, then posts a
   * balloon: ERROR for errors, WARNING otherwise.
   */
  private static void report(final Project project, @Nullable final WebServerConfig server, final String message, final boolean error) {
    FileTransferToolWindow.ensureInitialized(project, server, false, true);
    FileTransferToolWindow.printWithTimestamp(project, server, message, error ? ERROR_OUTPUT : SYSTEM_OUTPUT);
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        ToolWindowManager.getInstance(project).notifyByBalloon("File Transfer", error ? MessageType.ERROR : MessageType.WARNING, message);
      }
    });
  }
}
