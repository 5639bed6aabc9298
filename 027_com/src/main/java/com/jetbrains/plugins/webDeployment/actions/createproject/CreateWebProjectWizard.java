/*
 * Runs a multi-step wizard whose steps all fill one shared CreateProjectModel, then creates and
 * opens a project from it once the dialog closes with OK. In the NoServer scenario it opens the
 * chosen local directory directly. In the other scenarios it builds one path mapping for the
 * chosen server, stores it in the model's PublishConfig and creates the local directory. When the
 * server needs a transfer, it first downloads the files in a background task. After a successful
 * download, or right away when no transfer is needed, createProject opens the project, renames it,
 * copies the publish settings into it, applies root and exclude actions and shows any download
 * errors.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.RecentProjectsManager;
import com.intellij.ide.wizard.AbstractWizardEx;
import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleWithNameAlreadyExists;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.project.ex.ProjectEx;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.platform.PlatformProjectOpenProcessor;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTrackerBase;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.DownloadAction;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.statistic.DeploymentActivitiesUsageTriggerCollector;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.RerunTransferTask;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances come only from createInstance, because the constructor is private.
 */
public final class CreateWebProjectWizard extends AbstractWizardEx {
  private static final Logger LOG = Logger.getInstance(CreateWebProjectWizard.class);

  /**
   * May be null when the wizard runs with no open project. In that case error dialogs use
   * myComponent as their parent instead.
   */
  private final @Nullable Project myProject;
  private final @NotNull Component myComponent;
  final CreateProjectModel myModel;
  TransferTask.ListBased transferTask;

  /**
   * Every step gets the same model instance, so a value chosen in one step is visible to later
   * steps and to doCreateProject. The NoServer and LocalServer scenarios each get their own
   * FileChooserStep.
   */
  public static CreateWebProjectWizard createInstance(@Nullable Project project, @NotNull Component component) {
    CreateProjectModel model = new CreateProjectModel();

    List<AbstractWizardStepEx> steps = new ArrayList<>();
    steps.add(new ChooseScenarioStep(model));
    steps.add(new ChooseServerStep(model));
    steps.add(new AddServerStep(model));
    steps.add(new ChooseRemotePathStep(model));
    steps.add(new ChooseWebPathStep(model));
    steps.add(new SpecifyLocalPathStep(model));
    steps.add(new FileChooserStep(model, CreateProjectModel.Scenario.NoServer));
    steps.add(new FileChooserStep(model, CreateProjectModel.Scenario.LocalServer));
    steps.add(new PublishOptionsStep(model));

    return new CreateWebProjectWizard(project, component, model, steps);
  }

  private CreateWebProjectWizard(@Nullable Project project, @NotNull Component component, CreateProjectModel model, List<? extends AbstractWizardStepEx> steps) {
    super(WDBundle.message("create.web.project"), project, steps);
    myProject = project;
    myComponent = component;
    myModel = model;
  }

  @Override
  protected boolean canFinish() {
    // Finish is enabled only on the last step of the branch the user is on, which is the step
    // whose getNextStepId() returns null.
    return super.canFinish() && ((AbstractWizardStepEx)getCurrentStepObject()).getNextStepId() == null;
  }

  @Override
  public void show() {
    super.show();
    // Project creation runs only after a dialog closed with OK; a cancel creates nothing.
    if (isOK()) {
      doCreateProject();
    }
  }

  private void doCreateProject() {
    DeploymentActivitiesUsageTriggerCollector.logCreateProjectFromExistingSources(myModel.scenario);
    // The NoServer branch expects localPath to name an existing local directory. It builds no
    // mapping and creates no directory.
    if (myModel.scenario == CreateProjectModel.Scenario.NoServer) {
      //should be a local directory
      final VirtualFile file = StandardFileSystems.local().findFileByPath(myModel.localPath);
      LOG.assertTrue(file != null && file.isValid());

      VirtualFile parent = file.getParent();
      if (parent != null) {
        // Remembers the parent folder so the next project creation dialog starts there.
        RecentProjectsManager.getInstance().setLastProjectCreationLocation(parent.getPath());
      }
      // Resource roots are applied with a null project before opening. Exclude folders and test
      // roots need an open project, so they are applied only after openProjectLegacyJavaApi
      // returns one.
      ActionTypeDescription.LOCAL_RESOURCE_ROOTS_ACTION_DESCRIPTION.apply(myModel.getLocalActionPaths(), file, null);

      Project project = PlatformProjectOpenProcessor.openProjectLegacyJavaApi(file, null, false);
      // A null result means the open did not happen, so the project-dependent actions are skipped.
      if (project != null) {
        ActionTypeDescription.LOCAL_EXCLUDE_FOLDERS_ACTION_DESCRIPTION.apply(myModel.getLocalActionPaths(), file, project);
        ActionTypeDescription.LOCAL_TEST_ROOTS_ACTION_DESCRIPTION.apply(myModel.getLocalActionPaths(), file, project);
      }
      return;
    }

    final DeploymentPathMapping mapping = new DeploymentPathMapping();
    mapping.setLocalPath(myModel.localPath);

    if (myModel.getServer().needsTransfer()) {
      // For a protocol-based server the deploy path is the chosen remote path, unchanged.
      if (myModel.getServer().getFileTransferConfig().getAccessType().isProtocolBased()) {
        //for ftp-based and sftp-based -> simply map to the remote directory
        mapping.setDeployPath(myModel.getServerPath().path);
      }
      else {
        //for local-accessible (mounted network) -> map to last part
        String remainder = DeploymentPathUtils.getPathRemainder(myModel.getServer().getFileTransferConfig().getMountedFolder(),
                                                                myModel.getServerPath().path, SystemInfo.isFileSystemCaseSensitive);
        // If the remote path is the mounted folder itself, there is no remainder, so the mapping
        // points at the root. Inside this else branch the access type is not protocol based, so
        // the root becomes File.separator.
        if (remainder == null || remainder.isEmpty()) {
          remainder = myModel.getServer().getFileTransferConfig().getAccessType().isProtocolBased() ? "/" : File.separator;
        }
        mapping.setDeployPath(remainder);
      }
    }
    // An empty web path is stored as "/".
    mapping.setWebPath(!myModel.webPath.isEmpty() ? myModel.webPath : "/");

    String title = WDBundle.message("create.web.project");

    final File location = new File(myModel.localPath);
    // A directory that already exists is reused. Only a failed mkdirs on a missing directory stops
    // creation and shows an error.
    if (!location.exists() && !location.mkdirs()) {
      if (myProject != null) {
        Messages.showErrorDialog(myProject, WDBundle.message("failed.to.create.project.directory", location), title);
      }
      else {
        Messages.showErrorDialog(myComponent, WDBundle.message("failed.to.create.project.directory", location), title);
      }
      return;
    }

    // The file is looked up with refresh inside a write action, so the virtual file system sees a
    // directory that mkdirs may have just created.
    final VirtualFile baseDir = WriteAction.compute(() -> StandardFileSystems.local().refreshAndFindFileByPath(new File(myModel.localPath).getAbsolutePath()));

    // A synchronous, recursive refresh lets the later download scan and project open see
    // everything already under the directory.
    baseDir.refresh(false, true);

    final PublishConfig publishConfig = myModel.getConfig();
    publishConfig.setDefaultGroupOrServerName(myModel.getServer().getName());
    // Sets the single new mapping for this server's id and makes the server the default target.
    publishConfig.setPathMappings(myModel.getServer().getId(), Collections.singletonList(mapping));

    //Replace every path mapping with a fresh copy; TempDeploymentPathMapping instances become plain DeploymentPathMapping
    Map<String, List<DeploymentPathMapping>> newEntries = new HashMap<>();
    // Each server id keeps its mappings in their original order. The rebuilt table then replaces
    // the whole mapping table in one call.
    for (Map.Entry<String, List<DeploymentPathMapping>> entry : publishConfig.getAllPathMappings().entrySet()) {
      final List<DeploymentPathMapping> newList = new ArrayList<>(entry.getValue().size());
      for (DeploymentPathMapping map : entry.getValue()) {
        if (map instanceof ChooseRemotePathStep.TempDeploymentPathMapping) {
          newList.add(((ChooseRemotePathStep.TempDeploymentPathMapping)map).cloneAsDeploymentPathMapping());
        }
        else {
          newList.add(map.clone());
        }
      }
      newEntries.put(entry.getKey(), newList);
    }
    publishConfig.setPathMappings(newEntries);

    // Collects error-output lines from the download, including lines from retries. createProject
    // later prints them into the opened project.
    final List<String> downloadErrors = new ArrayList<>();

    if (myModel.getServer().needsTransfer()) {
      //Download needed
      final PublishConfig downloadConfig = publishConfig.clone();

      // The tracker is named after the last path element of the local directory. Its instance
      // initializer clears its files as soon as it is built.
      final DeploymentRevisionTracker myRevisionTracker = new DeploymentRevisionTrackerBase(myProject, new File(myModel.localPath).getName(), myModel.localPath) {
        {
          clearFiles();
        }
      };
      try {
        new TransferTask.ListBased(myProject, ConnectionOwnerFactory.createConnectionOwner(myProject, myComponent),
                                   false,
                                   downloadConfig, Deployable.create(myModel.getServer(),null),
                                   WDBundle.message("downloading.project.files"), false, false, true, myRevisionTracker) {
          // Written by run() from doRun's result and read in onFinished and the retry callback to
          // decide whether to open the project.
          boolean isFinishedSuccessfully = false;

          @Override
          public boolean shouldStartInBackground() {
            return true;
          }

          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            isFinishedSuccessfully = doRun(indicator);
          }

          @NotNull
          @Override
          protected ResultWithErrors buildOperationsList(ExecutionContext context) throws FileSystemException {
            // The files to download come from scanning the single base directory through
            // DownloadAction.scanFiles.
            return DownloadAction.scanFiles(context, Collections.singletonList(baseDir));
          }

          @Override
          protected void print(final String text, final ConsoleViewContentType contentType) {
            // Only ERROR_OUTPUT text is kept; all other console output from this task is dropped.
            if (contentType == ConsoleViewContentType.ERROR_OUTPUT) {
              downloadErrors.add(text);
            }
          }

          // Asks whether to retry the failed operations. On Yes, a RerunTransferTask reuses this
          // task's connection owner, publish config, tracker and deployment mode. On No, nothing
          // more happens and no project is opened.
          final void addRetry(final @NotNull List<TransferOperation> failedOperations) {
            int dialogResult = Messages.showYesNoDialog(WDBundle.message("rerun.download.question"),
                                                        WDBundle.message("rerun.download.question.title"),
                                                        WDBundle.message("retry.command"), WDBundle.message("no.command"), null);
            if (dialogResult == Messages.YES) {
              new RerunTransferTask(failedOperations, myProject, myConnectionOwner, isServerSideModification(), myPublishConfig,
                                    Deployable.create(myModel.getServer(), null), getRerunTitle(), false,
                                    shouldStartInBackground(), isCancellable(), myRevisionTracker, myDeploymentMode) {

                @Override
                public void onFinished() {
                  // Reads this task's flag. While it is false, the user is asked again instead of
                  // opening the project.
                  if (!isFinishedSuccessfully) {
                    //repeat
                    addRetry(failedOperations);
                    return;
                  }
                  createProject(location, baseDir, publishConfig, downloadErrors);
                }
              }.queue();
            }
          }

          @Override
          protected void showBalloon(MessageType messageType, @NlsContexts.DialogMessage String message, boolean summary) {
            // Only summary error messages reach the user, as a modal error dialog posted later on
            // the UI thread. Every other balloon is suppressed.
            if (summary && messageType == MessageType.ERROR) {
              ApplicationManager.getApplication().invokeLater(() -> Messages.showErrorDialog(message, title));
            }
          }

          @Override
          public void onFinished() {
            if (!isFinishedSuccessfully) {
              // A failure with no list of failed operations offers no retry and ends without
              // opening a project.
              if (failedOperations != null) {
                addRetry(failedOperations);
              }
              return;
            }
            createProject(location, baseDir, publishConfig, downloadErrors);
          }
        }.queue();
      } finally {
        Disposer.dispose(myRevisionTracker);
      }
    }
    else {
      // A server that needs no transfer already has its files locally, so the project is opened at
      // once with an empty error list.
      createProject(location, baseDir, publishConfig, downloadErrors);
    }
  }

  /**
   * Runs last in every path except NoServer, either directly or after a successful download.
   */
  final void createProject(final File location, final VirtualFile baseDir, final PublishConfig publishConfig, final List<String> downloadErrors) {
    File parent = location.getParentFile();
    if (parent != null) {
      RecentProjectsManager.getInstance().setLastProjectCreationLocation(parent.getPath());
    }

    // Remote and local resource roots are applied with a null project before opening. The remote
    // variant also uses the server and the mapped publishConfig.
    ActionTypeDescription.REMOTE_RESOURCE_ROOTS_ACTION_DESCRIPTION.apply(myModel.getRemoteActionPaths(), baseDir, null, myModel.getServer(), publishConfig);
    ActionTypeDescription.LOCAL_RESOURCE_ROOTS_ACTION_DESCRIPTION.apply(myModel.getLocalActionPaths(), baseDir, null);

    Project project = PlatformProjectOpenProcessor.openProjectLegacyJavaApi(baseDir, null, false);
    if (project != null) {
      //only run further steps if the project is created; otherwise - the project creation is cancelled.

      if (!StringUtil.isEmpty(myModel.projectName)) {
        //set project name
        ((ProjectEx)project).setProjectName(myModel.projectName);
        // Saving right after the rename stores the new name before the modules are touched.
        project.save();

        //set default module name when open arbitrary project
        Module[] modules = ModuleManager.getInstance(project).getModules();
        // The module is renamed only when there is exactly one. A name clash during the rename is
        // logged and the module keeps its old name.
        if (modules.length == 1) {
          final Module module = modules[0];
          if (!myModel.projectName.equals(module.getName())) {
            ProjectUtil.modifyModules(project, given0 -> {
              try {
                given0.renameModule(module, myModel.projectName);
              }
              catch (ModuleWithNameAlreadyExists moduleWithNameAlreadyExists) {
                LOG.error("Module's old name differs from new, but exception was thrown while renaming",
                          moduleWithNameAlreadyExists);
              }
              return null;
            });
          }
        }
      }

      // The project can be closed during the steps above. Each check stops the work before it
      // touches the services of a disposed project.
      if (project.isDisposed()) return;

      // Copies the wizard's server and mapping settings into the opened project's own
      // PublishConfig instance.
      publishConfig.copyTo(PublishConfig.getInstance(project));

      ActionTypeDescription.REMOTE_EXCLUDE_FOLDERS_ACTION_DESCRIPTION.apply(myModel.getRemoteActionPaths(), baseDir, project, myModel.getServer(), publishConfig);
      ActionTypeDescription.LOCAL_EXCLUDE_FOLDERS_ACTION_DESCRIPTION.apply(myModel.getLocalActionPaths(), baseDir, project);
      ActionTypeDescription.LOCAL_TEST_ROOTS_ACTION_DESCRIPTION.apply(myModel.getLocalActionPaths(), baseDir, project);

      if (project.isDisposed()) return;

      // Lets the auto-upload component add or remove its listener now that the project's publish
      // settings are in place.
      AutoUploadComponent.getInstance(project).addOrRemoveListener(project);

      if (!downloadErrors.isEmpty()) {
        if (project.isDisposed()) return;
        ToolWindowManager mgr = ToolWindowManager.getInstance(project);
        // Printing is deferred through the tool window manager. Each collected error line is then
        // written, with a timestamp, to the file-transfer tool window for the chosen server.
        mgr.invokeLater(() -> {
          for (String string : downloadErrors) {
            FileTransferToolWindow.printWithTimestamp(project, myModel.getServer(), string, ConsoleViewContentType.ERROR_OUTPUT);
          }
        });
      }
    }
  }
}
