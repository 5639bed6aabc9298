/*
 * Runs the multi-step web project wizard and, on OK, turns the answers collected in one shared
 * CreateProjectModel into an opened project. Every step gets the same model instance. An optional
 * contributor extension may wrap each step, append steps, and later adjust the new project. For
 * the no-server scenario the chosen directory is opened as is. Otherwise a single path mapping is
 * built, the local directory is created, files are downloaded when the server needs transfer, and
 * the publish config is copied into the opened project. Download errors are collected during the
 * transfer and reported afterwards in a balloon.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.GeneralSettings;
import com.intellij.ide.wizard.AbstractWizardEx;
import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.platform.PlatformProjectOpenProcessor;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTrackerBase;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.DownloadAction;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateWebProjectWizard extends AbstractWizardEx {
  private static final Logger LOG = Logger.getInstance(CreateWebProjectWizard.class.getName());

  /**
   * Either a Project or an AWT Component; it parents error dialogs and the transfer task, and only
   * a Project is passed to the dialog base class.
   */
  private final Object myProjectOrComponent;
  private final CreateProjectModel myModel;

  /**
   * Errors beyond this count are left out of the balloon and reached through its show-all link.
   */
  private static final int MAX_ERRORS_IN_BALLOON = 2;

  public static CreateWebProjectWizard createInstance(final Object projectOrComponent) {
    final CreateProjectModel model = new CreateProjectModel();
    final CreateWebProjectWizardContributor contributor = getContributor();
    final List<AbstractWizardStepEx> steps = new ArrayList<AbstractWizardStepEx>();

    steps.add(new ChooseScenarioStep(model));
    steps.add(new ChooseServerStep(model));
    steps.add(new AddServerStep(model));
    steps.add(new ChooseRemotePathStep(model));
    steps.add(new ChooseWebPathStep(model));
    steps.add(new SpecifyLocalPathStep(model));
    steps.add(new FileChooserStep(model, CreateProjectModel.Scenario.NoServer));
    steps.add(new FileChooserStep(model, CreateProjectModel.Scenario.LocalServer));
    steps.add(new PublishOptionsStep(model));

    // Each step is replaced in place by whatever the contributor returns, so decorated steps keep
    // their position ahead of the appended ones.
    if (contributor != null) {
      for (int i = 0; i < steps.size(); i++) {
        steps.set(i, contributor.decorateStep(steps.get(i), model));
      }

      steps.addAll(contributor.createStepsToAppend(model));
    }

    return new CreateWebProjectWizard(projectOrComponent, model, steps);
  }

  @Nullable
  private static CreateWebProjectWizardContributor getContributor() {
    // Only the first registered extension is used; any others are ignored.
    return CreateWebProjectWizardContributor.EP_NAME.getExtensions().length > 0
           ? CreateWebProjectWizardContributor.EP_NAME.getExtensions()[0] : null;
  }

  private CreateWebProjectWizard(final Object projectOrComponent, final CreateProjectModel model, final List<? extends AbstractWizardStepEx> steps) {
    super(WDBundle.message("create.web.project"), projectOrComponent instanceof Project ? (Project)projectOrComponent : null, steps);
    myProjectOrComponent = projectOrComponent;
    myModel = model;
  }

  @Override
  protected boolean canFinish() {
    // Finish is offered only on a step with no next step, such as the no-server directory chooser
    // or the publish options step.
    return super.canFinish() && getCurrentStepObject().getNextStepId() == null;
  }

  @Override
  public void show() {
    super.show();
    // Project creation runs only when the dialog was closed with OK.
    if (isOK()) {
      doCreateProject();
    }
  }

  private void doCreateProject() {
    // No server: the directory picked in the file chooser step is opened directly, with no
    // mapping, directory creation or download.
    if (myModel.scenario == CreateProjectModel.Scenario.NoServer) {
      final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(myModel.localPath);
      // The path is expected to exist because it was picked in the file chooser step.
      LOG.assertTrue(file != null && file.isValid());
      final VirtualFile parent = file.getParent();
      if (parent != null) {
        GeneralSettings.getInstance().setLastProjectLocation(parent.getPath());
      }
      PlatformProjectOpenProcessor.getInstance().doOpenProject(file, null, false);
      return;
    }
    // One mapping ties the local root to the deploy path and the web path; it becomes the server's
    // only mapping below.
    final DeploymentPathMapping mapping = new DeploymentPathMapping();
    mapping.setLocalPath(myModel.localPath);
    if (myModel.getServer().needsTransfer()) {
      // Protocol-based access takes the chosen server path verbatim as the deploy path.
      if (myModel.getServer().getFileTransferConfig().getAccessType().isProtocolBased()) {
        mapping.setDeployPath(myModel.getServerPath().path);
      }
      else {
        // Otherwise the server path is made relative to the configured mounted folder, comparing
        // case the way the local file system does.
        String remainder = DeploymentPathUtils.getPathRemainder(myModel.getServer().getFileTransferConfig().getMountedFolder(), myModel.getServerPath().path,
                                                                SystemInfo.isFileSystemCaseSensitive);
        // An empty remainder is replaced by a root separator so the deploy path is never empty.
        if (remainder.length() == 0) {
          remainder = myModel.getServer().getFileTransferConfig().getAccessType().isProtocolBased() ? "/" : File.separator;
        }
        mapping.setDeployPath(remainder);
      }
    }
    // An empty web path is stored as "/", e.g. webPath "" gives "/" while "app" stays "app".
    mapping.setWebPath(myModel.webPath.length() > 0 ? myModel.webPath : "/");
    final String title = WDBundle.message("create.web.project");
    final File location = new File(myModel.localPath);
    // The directory is created when missing; if mkdirs fails, an error dialog is parented to the
    // project or else to the component, and creation stops here.
    if (!location.exists() && !location.mkdirs()) {
      if (myProjectOrComponent instanceof Project) {
        Messages.showErrorDialog((Project)myProjectOrComponent, WDBundle.message("failed.to.create.project.directory", location), title);
      }
      else {
        Messages.showErrorDialog((Component)myProjectOrComponent, WDBundle.message("failed.to.create.project.directory", location), title);
      }
      return;
    }

    // Refreshing inside a write action makes the newly created directory known to the virtual file
    // system before it serves as download root and project base.
    final VirtualFile baseDir = ApplicationManager.getApplication().runWriteAction(new Computable<VirtualFile>() {
      public VirtualFile compute() {
        return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File(myModel.localPath));
      }
    });

    // A synchronous, recursive refresh so files already under the directory are known before
    // scanning and opening.
    baseDir.refresh(false, true);

    final PublishConfig publishConfig = myModel.getConfig();

    // The chosen server becomes the default and gets exactly one mapping, keyed by its id.
    publishConfig.setDefaultServer(myModel.getServer(), myModel.getServer().getName());
    publishConfig.setPathMappings(myModel.getServer().getId(), Collections.singletonList(mapping));

    // Filled by the transfer task's print override and read after the project opens.
    List<String> downloadErrors = new ArrayList<String>();

    if (myModel.getServer().needsTransfer()) {
      // The download runs on a clone with stop-on-first-error turned off, so a failing file is
      // recorded and the transfer goes on, while publishConfig keeps its own setting for the new
      // project.
      final PublishConfig downloadConfig = publishConfig.clone();
      downloadConfig.setStopOnFirstError(false);
      final Ref<Boolean> result = new Ref<Boolean>();
      // A throwaway tracker bound to the local directory; its initializer calls clearFiles. It
      // receives a project only when the owner is one.
      final DeploymentRevisionTracker revisionTracker = new DeploymentRevisionTrackerBase(myProjectOrComponent instanceof Project ? (Project)myProjectOrComponent : null,
                                                                                          new File(myModel.localPath).getName(), myModel.localPath) {
        { clearFiles(); }
      };

      try {
        new TransferTask.ListBased(myProjectOrComponent, false, downloadConfig, myModel.getServer(), WDBundle.message("downloading.project.files"), false, false, true, revisionTracker) {
          public void run(@NotNull final ProgressIndicator pi) {
            // The outcome of doRun is kept in the Ref so the code below can decide whether to open
            // the project.
            result.set(doRun(pi));
          }

          protected ResultWithErrors buildOperationsList(final ExecutionContext executionContext) throws FileSystemException {
            // Only the new project's base directory is scanned for files to download.
            return DownloadAction.scanFiles(executionContext, Collections.singletonList(baseDir));
          }

          protected void print(final String s, final ConsoleViewContentType contentType) {
            // Only error output is kept; any other console text is dropped.
            if (contentType == ConsoleViewContentType.ERROR_OUTPUT) {
              downloadErrors.add(s);
            }
          }

          protected void showBalloon(final MessageType type, final String message, final boolean finishedRunning) {
            // Only an error reported once running has finished is shown, as an error dialog posted
            // to the event thread; every other balloon is suppressed.
            if (finishedRunning && type == MessageType.ERROR) {
              ApplicationManager.getApplication().invokeLater(new Runnable() {
                public void run() {
                  Messages.showErrorDialog(message, title);
                }
              });
            }
          }
        }.queue();
      } finally {
        // The tracker is disposed even when queueing throws.
        Disposer.dispose(revisionTracker);
      }

      // An unsuccessful download ends here: the directory stays, but no project is opened and no
      // settings are copied.
      if (!result.get()) {
        return;
      }
    }

    // Remembers the parent so the next new-project location starts beside this one.
    final File parent = location.getParentFile();
    if (parent != null) {
      GeneralSettings.getInstance().setLastProjectLocation(parent.getPath());
    }

    // Opening may return null, in which case no config, contributor or error reporting is applied.
    final Project newProject = PlatformProjectOpenProcessor.getInstance().doOpenProject(baseDir, null, false);
    if (newProject != null) {
      // The settings built above are copied into the new project's own PublishConfig.
      publishConfig.copyTo(PublishConfig.getInstance(newProject));

      final CreateWebProjectWizardContributor contributor = getContributor();
      if (contributor != null) {
        contributor.applyToNewProject(newProject, myModel);
      }

      // Called once the new project's config and any contributor changes are in place.
      AutoUploadComponent.getInstance(newProject).addOrRemoveListener();

      if (!downloadErrors.isEmpty()) {
        // Trace: with 5 errors and a limit of 2, the balloon shows the header, the first 2 errors
        // and the show-all link, and clicking the link opens a warning dialog listing all 5.
        final StringBuilder text = getBalloonText(downloadErrors.size() <= MAX_ERRORS_IN_BALLOON ? (List<String>)downloadErrors : downloadErrors.subList(0, MAX_ERRORS_IN_BALLOON));
        if (downloadErrors.size() > MAX_ERRORS_IN_BALLOON) {
          text.append("\n").append(WDBundle.message("show.all.errors.hyperlink"));
        }
        final HyperlinkListener listener = new HyperlinkListener() {
          public void hyperlinkUpdate(final HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
              Messages.showWarningDialog(newProject, getBalloonText(downloadErrors).toString(),
                                         WDBundle.message("create.project.error.dialog.title"));
            }
          }
        };
        // The file transfer tool window is set up first so the same text can also be printed to
        // its console.
        FileTransferToolWindow.ensureInitialized(newProject, myModel.getServer(), false, false);
        final ToolWindowManager mgr = ToolWindowManager.getInstance(newProject);
        // Deferred through the new project's tool window manager, which shows the balloon and
        // prints the text later rather than inside this call.
        mgr.invokeLater(new Runnable() {
          public void run() {
            mgr.notifyByBalloon("File Transfer", MessageType.WARNING, text.toString(), null, listener);
            FileTransferToolWindow.printWithTimestamp(newProject, myModel.getServer(), text.toString(), ConsoleViewContentType.ERROR_OUTPUT);
          }
        });
      }
    }
  }

  /**
   * A header line followed by one error per line; an empty collection yields just the header.
   */
  private static StringBuilder getBalloonText(final Collection<String> downloadErrors) {
    final StringBuilder result = new StringBuilder(WDBundle.message("create.web.project.errors"));
    for (String downloadError : downloadErrors) {
      result.append("\n").append(downloadError);
    }
    return result;
  }
}
