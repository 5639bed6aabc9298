/*
 * Keeps the local-file-to-remote-URL mappings of a JavaScript debug session and warns about files
 * the session cannot debug. Both dialogs, one asking for a URL for a file and one choosing a local
 * file for a URL, end in addUrlMapping. That method replaces any mapping for the same local path
 * in the remote configuration's settings and hands the list to the debug process.
 * fireNondebuggableFileNotification adds a file to a locked set and queues an update. The merging
 * queue folds bursts into one run, which drains the set, drops files that have become debuggable
 * and shows a single warning whose link opens the matching dialog.
 */
package com.intellij.javascript.debugger.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.impl.RunDialog;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.javascript.debugger.execution.RemoteJavaScriptDebugConfiguration;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileEditor.impl.http.JumpFromRemoteFileToLocalAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

public class RemoteUrlMappingHelper {
  private final JSDebugProcess myDebugProcess;
  private final MergingUpdateQueue myUndebuggableFilesNotificationQueue;
  private final Set<VirtualFile> myUndebuggableFiles = new THashSet<VirtualFile>();

  public RemoteUrlMappingHelper(JSDebugProcess debugProcess) {
    myDebugProcess = debugProcess;
    // Updates queued within 300 ms are merged; the queue starts active and has the debug process
    // as its parent disposable, so it is disposed along with the process.
    myUndebuggableFilesNotificationQueue = new MergingUpdateQueue("Remote JavaScript debugger notifications", 300, true, null, debugProcess);
  }
  
  public void showSetRemoteUrlDialog(@NotNull final VirtualFile file) {
    final Project project = myDebugProcess.getSession().getProject();

    // The input is prefilled with the current location URL; a cancelled dialog returns null, and
    // then no mapping is added.
    final String url = Messages.showInputDialog(
      project, JSDebuggerBundle.message("label.text.input.remote.url.for.0", file.getName()),
      JSDebuggerBundle.message("dialog.title.remote.url"),
      null, myDebugProcess.getCurrentLocationUrl(), null
    );
    if (url != null) {
      addUrlMapping(file, url);
    }
  }

  private void addUrlMapping(VirtualFile file, String url) {
    RunProfile runProfile = myDebugProcess.getSession().getRunProfile();
    // For any other kind of run profile the chosen URL is ignored and nothing is stored.
    if (runProfile instanceof RemoteJavaScriptDebugConfiguration) {
      final RemoteJavaScriptDebugConfiguration jsConfiguration = (RemoteJavaScriptDebugConfiguration)runProfile;
      List<RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean> mappings = jsConfiguration.getSettings().getMappings();
      String filePath = file.getPath();

      // Every earlier mapping with the same local path is removed first, so each local file keeps
      // at most one remote URL, the newest one.
      for (Iterator<RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean> iterator = mappings.iterator(); iterator.hasNext(); ) {
        RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean mapping = iterator.next();
        if (filePath.equals(mapping.getLocalFilePath())) {
          iterator.remove();
        }
      }

      mappings.add(new RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean(filePath, url));
      // The process gets the configuration's own list, so the new mapping is both applied to the
      // session and kept in the saved settings.
      myDebugProcess.updateRemoteUrlMappings(mappings);
    }
  }

  public void showSetLocalPathDialog(@NotNull final String url, boolean allowFiles) {
    final Project project = myDebugProcess.getSession().getProject();
    // Files can be chosen only when allowFiles is true, while folders can always be chosen.
    FileChooserDescriptor descriptor = new FileChooserDescriptor(allowFiles, true, false, false, false, false) {
      @Override
      public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
        if (!super.isFileVisible(file, showHiddenFiles)) {
          return false;
        }

        // Only directories and HTML or JavaScript files are listed, and only when the project file
        // index does not mark them as ignored.
        if (file.isDirectory() || JsFileUtil.isHtmlOrJavaScript(file)) {
          return !ProjectRootManager.getInstance(project).getFileIndex().isIgnored(file);
        }
        else {
          return false;
        }
      }
    };
    descriptor.setTitle("Choose Local Path");
    descriptor.setDescription("Specify local path for '" + url + "'");

    // The chooser's default roots are replaced with the project's content roots, so browsing stays
    // inside the project.
    descriptor.getRoots().clear();
    for (VirtualFile file : ProjectRootManager.getInstance(project).getContentRoots()) {
      descriptor.addRoot(file);
    }

    // Local files are looked up by the URL's file name with its parameters trimmed, and the first
    // match is preselected; with no match the chooser opens with nothing selected.
    String name = PathUtil.getFileName(JsFileUtil.trimUrlParameters(url));
    final Collection<VirtualFile> files = JumpFromRemoteFileToLocalAction.findLocalFiles(project, url, name);
    final VirtualFile selectedFile = FileChooser.chooseFile(project, descriptor, ContainerUtil.getFirstItem(files, null));
    if (selectedFile != null) {
      addUrlMapping(selectedFile, url);
    }
  }

  public void fireNondebuggableFileNotification(VirtualFile file) {
    final Project project = myDebugProcess.getSession().getProject();

    // This add and the drain in run both lock the set, so a file added during a drain is never
    // lost; it waits for the next update.
    synchronized (myUndebuggableFiles) {
      myUndebuggableFiles.add(file);
    }

    myUndebuggableFilesNotificationQueue.queue(new MyShowNotificationUpdate(project));
  }

  /**
   * Warnings go to a balloon group tied to the Debug tool window and are not logged by default.
   */
  private static final NotificationGroup GROUP = NotificationGroup.toolWindowGroup("JavaScript debugger", ToolWindowId.DEBUG, false);

  private class MyShowNotificationUpdate extends Update {
    private final Project myProject;

    public MyShowNotificationUpdate(Project project) {
      // The helper is the update's identity, so all of its queued updates count as the same task.
      super(RemoteUrlMappingHelper.this);
      myProject = project;
    }

    @Override
    public boolean canEat(Update update) {
      // Any pending update can be absorbed, which is safe because every run reads the whole shared
      // set rather than data held by the update itself.
      return true;
    }

    @Override
    public void run() {
      final List<VirtualFile> files;

      synchronized (myUndebuggableFiles) {
        // The set is copied and cleared under the lock, so the slower checks and UI work below run
        // without holding it.
        files = new ArrayList<VirtualFile>(myUndebuggableFiles);
        myUndebuggableFiles.clear();
      }

      for (Iterator<VirtualFile> iterator = files.iterator(); iterator.hasNext(); ) {
        VirtualFile file = iterator.next();
        // Debuggability is checked again at run time because a mapping may have been added while
        // the update waited in the queue.
        if (myDebugProcess.isDebuggable(file)) {
          iterator.remove();
        }
      }
      if (files.isEmpty()) {
        return;
      }

      final String message;
      // One file gets a message naming it; two or more get a generic message.
      if (files.size() == 1) {
        message = JSDebuggerBundle.message("warning.text.remote.url.isnt.specified", files.get(0).getName());
      }
      else {
        message = JSDebuggerBundle.message("warning.text.remote.several.urls.isnt.specified");
      }

      GROUP.createNotification(
        "", message, NotificationType.WARNING, new NotificationListener() {
        @Override
        public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
          if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // With one file the link asks for that file's remote URL; with several it opens the
            // run configuration editor for the session's configuration, where all mappings can be
            // set together.
            if (files.size() == 1) {
              showSetRemoteUrlDialog(files.get(0));
            }
            else {
              RunProfile configuration = myDebugProcess.getSession().getRunProfile();
              if (configuration instanceof RunConfiguration) {
                RunManagerImpl runManager = RunManagerImpl.getInstanceImpl(myProject);
                RunnerAndConfigurationSettings settings = runManager.getSettings((RunConfiguration)configuration);
                RunDialog.editConfiguration(
                  myProject, settings, JSDebuggerBundle.message("dialog.title.edit.configuration.settings")
                );
              }
            }
          }
        }
      }
      ).notify(myProject);
    }
  }
}
