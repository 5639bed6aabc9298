/*
 * Represents a local virtual file as one side of a local-versus-remote directory comparison,
 * supplying child elements, a text diff panel against a RemoteItemDiffElement, and background
 * upload and delete operations. getChildren wraps child files in new elements, skipping excluded
 * and IDE-ignored files when excluded files are hidden. getDiffComponent builds the diff request
 * at once when no remote fetch is needed; otherwise it reads remote content on a pooled thread and
 * installs the panel later on the event thread through setDiffComponent. A version counter and a
 * disposed flag, both guarded by the counter's monitor, let a late background result be dropped.
 * copyTo and delete use an atomic flag so only one operation runs on an element at a time, and
 * each failure path after the flag is taken reports through onFinish and clears it.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ide.diff.BackgroundOperatingDiffElement;
import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.ide.diff.VirtualFileDiffElement;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.DiffContent;
import com.intellij.openapi.diff.DiffManager;
import com.intellij.openapi.diff.DiffPanel;
import com.intellij.openapi.diff.DiffRequest;
import com.intellij.openapi.diff.FileContent;
import com.intellij.openapi.diff.SimpleDiffRequest;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.InvalidVirtualFileAccessException;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBLoadingPanel;
import com.jetbrains.plugins.webDeployment.CompareLocalVsRemoteTask;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.SyncLocalVsRemoteAction;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalItemDiffElement extends VirtualFileDiffElement implements BackgroundOperatingDiffElement {
  private static final Logger LOG = Logger.getInstance("#" + LocalItemDiffElement.class.getName());
  /**
   * Returned by getSize and getTimeStamp when the element is excluded and hidden, or when the file
   * has been deleted.
   */
  private static final int UNKNOWN_VALUE = -1;

  /**
   * Shared zero-length result for an excluded element whose excluded files are hidden.
   */
  private static final LocalItemDiffElement[] EMPTY = new LocalItemDiffElement[0];

  /**
   * Set while a copy or delete runs; compareAndSet makes a second request return without doing
   * anything, and isOperationsEnabled reports false meanwhile.
   */
  private final AtomicBoolean myOperationRunning = new AtomicBoolean(false);
  /**
   * Incremented by each getDiffComponent call; its monitor also guards myOwnDiffPanel and the
   * disposed flag. Example: call one takes version 1, call two takes version 2, so call one's late
   * background result sees 1 < 2 and is discarded.
   */
  private final AtomicInteger myCurrentDiffComponentVersion = new AtomicInteger(0);
  /**
   * Starts true, is cleared when a component is requested and set again only by the external
   * disposeDiffComponent; volatile because pooled and event threads read it.
   */
  private volatile boolean myIsDiffComponentDisposed = true;

  private PublishConfig myConfig;
  private WebServerConfig myServer;
  private final DirDiffSettings mySettings;
  /**
   * Fixed at construction; drives hiding, disabled operations and the unknown size, timestamp and
   * content values.
   */
  private final boolean myExcluded;

  /**
   * The single panel this element owns; any earlier one is disposed before a new one is stored.
   */
  private DiffPanel myOwnDiffPanel;

  public LocalItemDiffElement(@NotNull final VirtualFile file,
                              final PublishConfig config,
                              @NotNull final WebServerConfig server,
                              final boolean isExcludedLocal,
                              final DirDiffSettings settings) {
    super(file);

    myConfig = config;
    myServer = server;
    myExcluded = isExcludedLocal;
    mySettings = settings;
  }

  /**
   * Children are built fresh on each call, sharing this element's config, server and settings.
   */
  public LocalItemDiffElement[] getChildren() {
    if (myExcluded && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings)) {
      return EMPTY;
    }

    final VirtualFile value = getValue();
    final VirtualFile[] children = value.getChildren();
    final ArrayList<LocalItemDiffElement> result = new ArrayList<LocalItemDiffElement>();
    for (VirtualFile child : children) {
      // Exclusion is only evaluated when excluded files are hidden; a path counts as excluded by
      // the server's path rules or by name.
      final boolean isExcludedLocalChild = SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings) &&
           (PublishConfig.isLocalPathExcluded(child.getPath(), myServer, myConfig) ||
              myConfig.isExcludedByName(child.getPath()));
      // Excluded children are dropped here, so each child actually created gets false for its own
      // excluded flag; IDE-ignored file types are dropped in every case.
      if (!isExcludedLocalChild && !FileTypeManager.getInstance().isFileIgnored(child)) {
        result.add(new LocalItemDiffElement(child, myConfig, myServer, isExcludedLocalChild, mySettings));
      }
    }
    return result.toArray(new LocalItemDiffElement[result.size()]);
  }

  /**
   * Returns the container at once; its content is filled either synchronously or after a
   * background fetch, tagged with the version taken below.
   */
  public JComponent getDiffComponent(final DiffElement element, final Project project, final Window parentWindow,
                                     final Disposable disposableParent) {
    LOG.assertTrue(element instanceof RemoteItemDiffElement);
    LOG.assertTrue(SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings) || !isExcluded());

    // Marks a live component before taking a version, so setDiffComponent will accept this
    // request's result.
    myIsDiffComponentDisposed = false;
    final int version = myCurrentDiffComponentVersion.incrementAndGet();

    final RemoteItemDiffElement remoteElement = (RemoteItemDiffElement)element;

    final JComponent result = new JPanel(new BorderLayout());
    final byte[] cachedRemoteContent = remoteElement.getCachedRemoteContent();
    // Neither case needs a remote read: a binary file yields a null request without touching
    // remote content, and cached bytes replace element.getContent().
    if (getValue().getFileType().isBinary() || cachedRemoteContent != null) {
      final DiffRequest request;
      try {
        request = createRequest(project, remoteElement, cachedRemoteContent);
      }
      catch (IOException e) {
        LOG.warn(e);
        // On a read failure the error view goes into the returned container and no version is
        // installed.
        RemoteItemDiffElement.setErrorReportingComponent(e, null, result);
        return result;
      }

      setDiffComponent(request, parentWindow, project, remoteElement, null, result, disposableParent, version);
    }
    else {
      // The loading panel is tied to disposableParent, so it is released along with the parent.
      final JBLoadingPanel loadingPanel = new JBLoadingPanel(new BorderLayout(), disposableParent);
      loadingPanel.startLoading();
      result.add(loadingPanel, BorderLayout.CENTER);

      // element.getContent() reads the remote side, so the request is built off the event thread.
      ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
        public void run() {
          final DiffRequest request;
          try {
            request = createRequest(project, remoteElement);
          }
          catch (IOException e) {
            LOG.warn(e);
            // The loading panel serves both as the progress indicator to stop and as the container
            // for the error view.
            RemoteItemDiffElement.setErrorReportingComponent(e, loadingPanel, loadingPanel);
            return;
          }

          // Swing components must be created and added on the event thread, so installation is
          // posted there.
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
              setDiffComponent(request, parentWindow, project, remoteElement, loadingPanel, loadingPanel, disposableParent, version);
            }
          });
        }
      });
    }

    return result;
  }

  /**
   * Installs a diff panel or a binary-file label into container, unless a newer request was issued
   * or the component was disposed.
   */
  private void setDiffComponent(DiffRequest request,
                                final Window parentWindow,
                                final Project project,
                                final RemoteItemDiffElement remoteElement,
                                @Nullable final JBLoadingPanel loadingPanel,
                                final JComponent container,
                                final Disposable disposableParent,
                                final int version) {
    synchronized (myCurrentDiffComponentVersion) {
      // Stale result: either disposed from outside or superseded by a later getDiffComponent call.
      if (myIsDiffComponentDisposed || version < myCurrentDiffComponentVersion.get()) {
        return;
      }

      // Internal disposal frees the previous panel without marking the component disposed.
      disposeDiffComponent(false);
      if (request != null) {
        myOwnDiffPanel = DiffManager.getInstance().createDiffPanel(parentWindow, project, disposableParent);
        myOwnDiffPanel.setRequestFocus(false);
        myOwnDiffPanel.setDiffRequest(request);

        myOwnDiffPanel.setTitle1(getName());
        myOwnDiffPanel.setTitle2(remoteElement.getName());
        if (loadingPanel != null) {
          loadingPanel.stopLoading();
        }

        // The flag is checked once more after the panel is built; if it is set, the new panel is
        // disposed instead of being shown.
        if (!myIsDiffComponentDisposed) {
          container.add(myOwnDiffPanel.getComponent(), BorderLayout.CENTER);
        } else {
          disposeDiffComponent(false);
        }
      } else {
        if (loadingPanel != null) {
          loadingPanel.stopLoading();
        }
        // A null request comes from createRequest for binary local files.
        container.add(new JLabel(WDBundle.message("unknown.or.binary.file.type"), JLabel.CENTER), BorderLayout.CENTER);
      }
    }
  }

  @Nullable
  protected DiffRequest createRequest(final Project project, final DiffElement element) throws IOException {
    return createRequest(project, element, null);
  }

  @Nullable
  protected DiffRequest createRequest(final Project project, final DiffElement element, @Nullable final byte[] elementContent)
    throws IOException 
  {
    LOG.assertTrue(element instanceof RemoteItemDiffElement);
    LOG.assertTrue(!isExcluded() || !SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings));

    final VirtualFile src = getValue();
    // Binary files get no request; callers show a label instead.
    if (src.getFileType().isBinary()) return null;

    // The local side wraps the virtual file itself, while the remote side is built from raw bytes.
    final DiffContent srcContent = createEditableDiffContent(project);
    // Cached bytes take precedence over reading the element again.
    final DiffContent trgContent = CompareLocalVsRemoteTask.createRemoteContent(elementContent == null ? element.getContent() : elementContent, src);
    final SimpleDiffRequest request = new SimpleDiffRequest(project, "");
    request.setContents(srcContent, trgContent);
    // The window title comes from the settings map under a fixed string key; when it is absent,
    // null is set.
    final Object title = mySettings.customSettings.get("recursive compare window title");
    request.setWindowTitle(title == null ? null : ((String)title));
    return request;
  }

  private DiffContent createEditableDiffContent(final Project project) {
    return new FileContent(project, getValue());
  }

  /**
   * False when the element is excluded, an operation is running, no mapping covers the local path,
   * or the mapped remote path is excluded by name or by the server's rules.
   */
  public boolean isOperationsEnabled() {
    if (myExcluded || myOperationRunning.get()) return false;

    final DeploymentPathMapping mapping = myConfig.getNearestMappingForLocal(getValue().getPath(), false, true, false, myServer);
    if (mapping == null) {
      return false;
    }
    final WebServerConfig.RemotePath remote = mapping.mapToDeployPath(getValue().getPath(), myServer);
    return !(myConfig.isExcludedByName(remote.path) || PublishConfig.isRemotePathExcluded(remote, myServer, myConfig));
  }

  protected boolean isExcluded() {
    return myExcluded;
  }

  @Override
  public long getSize() {
    // Hidden excluded elements report the unknown value without touching the file.
    if (isExcluded() && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings)) return UNKNOWN_VALUE;

    try {
      return super.getSize();
    }
    catch (InvalidVirtualFileAccessException e) {
      // cannot access file size since it has already been deleted - return default value (UNKNOWN_VALUE) 
      return UNKNOWN_VALUE;
    } 
  }

  @Override
  public long getTimeStamp() {
    if (isExcluded() && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings)) return UNKNOWN_VALUE;

    try {
      return super.getTimeStamp();
    }
    catch (InvalidVirtualFileAccessException e) {
      // cannot access file timestamp since it has already been deleted - return default value (UNKNOWN_VALUE)
      return UNKNOWN_VALUE;
    }
  }

  @Nullable
  public byte[] getContent() throws IOException {
    if (isExcluded() && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings)) return null;

    try {
      return super.getContent();
    }
    catch (InvalidVirtualFileAccessException e) {
      // cannot access file content since it has already been deleted - return default value (null)
      return null;
    }
  }

  /**
   * The synchronous copy and delete are refused so that callers use the background variants, which
   * report through callbacks.
   */
  public VirtualFileDiffElement copyTo(DiffElement container, String path) {
    throw new UnsupportedOperationException("Use BackgroundOperatingDiffElement.copyTo()");
  }

  public boolean delete() {
    throw new UnsupportedOperationException("Use BackgroundOperatingDiffElement.delete()");
  }

  /**
   * Validates the mapping and destination on the calling thread, then queues an upload on the
   * SyncLoadComponent stored in the settings map; onFinish and the running flag are handled either
   * on a failure path here or in the operation's finally block.
   */
  public void copyTo(final DiffElement container,
                     final Ref<String> errorMessage,
                     final Ref<DiffElement> diffElement,
                     final Runnable onFinish,
                     final DiffElement targetElement,
                     final String path) {
    LOG.assertTrue(container instanceof RemoteItemDiffElement);
    // Removes one leading backslash and then one leading slash, so "/dir/f.txt" becomes
    // "dir/f.txt", which can then be resolved against the remote container.
    String relativePath = StringUtil.trimStart(StringUtil.trimStart(path, "\\"), "/");

    final RemoteItemDiffElement remoteElement = (RemoteItemDiffElement)container;
    // A concurrent request returns without calling onFinish.
    if (!myOperationRunning.compareAndSet(false, true)) {
      LOG.debug("Operation is still running on " + getPresentablePath());
      return;
    }
    // Writes unsaved editor text to disk so the upload sends what the user sees.
    saveDocument();
    final SyncLoadComponent component = (SyncLoadComponent) mySettings.customSettings.get("syncLoadComponent");
    final DeploymentPathMapping mapping =
      myConfig.getNearestMappingForLocal(getValue().getPath(), false, true, false, myServer);
    if (mapping == null) {
      final String message =
        WDBundle.message("failed.to.copy.file.0.1", getPresentablePath(), WDBundle.message("no.mapping.found"));
      errorMessage.set(message);
      component.reportSkipping(message);
      onFinish.run();
      myOperationRunning.set(false);
      return;
    }
    final WebServerConfig.RemotePath targetPath = mapping.mapToDeployPath(getValue().getPath(), myServer);
    if (PublishConfig.isRemotePathExcluded(targetPath, myServer, myConfig)) {
      final String message = WDBundle.message("target.file.for.0.is.excluded.not.uploaded", getPresentablePath());
      errorMessage.set(message);
      component.reportSkipping(message);
      onFinish.run();
      myOperationRunning.set(false);
      return;
    }
    // A mapped path with no parent cannot be located on the server, so the copy is skipped.
    final String targetParent = DeploymentPathUtils.getParentPath(targetPath);
    if (targetParent == null) {
      LOG.warn("Empty mapped io file's parent, remote path " + targetPath);
      final String message = getErrorMessage();
      errorMessage.set(message);
      component.reportSkipping(message);
      onFinish.run();
      myOperationRunning.set(false);
      return;
    }
    final FileObject file;
    final FileObject providedTargetFile;
    try {
      // Both lookups must succeed: the mapped parent on the connection's file system, and the
      // requested path relative to the remote container.
      file = myServer.findFile(remoteElement.getConnection().getFileSystem(), new WebServerConfig.RemotePath(targetParent));
      providedTargetFile = remoteElement.getValue().resolveFile(relativePath);
    }
    catch (FileSystemException e1) {
      LOG.warn(e1);
      final String message = WDBundle.message("failed.to.copy.file.0.1", getPresentablePath(),
                                              StringUtil.decapitalize(PublishUtils.getMessage(e1, true)));
      errorMessage.set(message);
      component.reportSkipping(message);
      onFinish.run();
      myOperationRunning.set(false);
      return;
    }
    if (file == null) {
      LOG.warn("Empty mapped file object's parent, target parent " + targetParent);
      final String message = getErrorMessage();
      errorMessage.set(message);
      component.reportSkipping(message);
      onFinish.run();
      myOperationRunning.set(false);
      return;
    }
    // Guards against uploading to a destination other than the one chosen by the diff tree; a
    // mismatch is skipped rather than written.
    if (!file.equals(providedTargetFile)) {
      LOG.warn(
        "Mapped file's parent differs from destination file; parent file '" + file + "', provided parent file '" + providedTargetFile +
        "'");
      final String message = getErrorMessage();
      errorMessage.set(message);
      component.reportSkipping(message);
      onFinish.run();
      myOperationRunning.set(false);
      return;
    }
    final TransferOperation operation =
      new TransferOperation.Copy(DeploymentPathUtils.getLocalFile(getValue().getPath()), targetPath) {
        public void execute(final ExecutionContext context) throws FileSystemException {
          try {
            // Ignore-overwriting is set only for this transfer and reset in finally, so the shared
            // context is not left flagged.
            context.setIgnoreOverwriting(promptOverwriteIgnoreNeeded(context));
            super.execute(context);

            // On success the new remote element wraps the Copy target, and the caller receives it
            // through diffElement.
            diffElement.set(
              new RemoteItemDiffElement(remoteElement.getConnection(), myServer, myTarget, remoteElement.getProject(), myConfig,
                                        false, mySettings));
          }
          catch (FileSystemException e) {
            LOG.warn(e);
            errorMessage.set(WDBundle.message("failed.to.upload.file.0", LocalItemDiffElement.this.getPresentablePath()));
            // The error message is recorded and the exception is rethrown so the component can
            // still handle the failure.
            throw e;
          }
          finally {
            context.setIgnoreOverwriting(false);
            // onFinish runs synchronously on the event thread before the running flag is cleared,
            // so no new operation can start while it runs.
            ApplicationManager.getApplication().invokeAndWait(onFinish, ModalityState.defaultModalityState());
            myOperationRunning.set(false);
          }
        }

        // True means the remote file still matches what the diff last recorded, so overwriting it
        // needs no prompt; false when there is no target element, the mode is NONE, or any read
        // fails.
        private boolean promptOverwriteIgnoreNeeded(final ExecutionContext context) {
          if (targetElement != null && context.getConfig().getPromptOnRemoteOverwrite() != PublishConfig.PromptOnRemoteOverwrite.NONE) {
            LOG.assertTrue(targetElement instanceof RemoteItemDiffElement);
            final RemoteItemDiffElement remoteTargetElement = (RemoteItemDiffElement)targetElement;
            try {
              return
                remoteTargetElement.getConnection().executeServerOperation(new ThrowableComputable<Boolean, FileSystemException>() {
                  public Boolean compute() throws FileSystemException {
                    final FileObject remoteTargetFile = remoteTargetElement.getValue();
                    // Refresh first so the size and time below reflect the server's current state
                    // and not cached values.
                    remoteTargetFile.refresh();
                    final org.apache.commons.vfs.FileContent content = remoteTargetFile.getContent();
                    switch (context.getConfig().getPromptOnRemoteOverwrite()) {
                      case CHECK_TIMESTAMP:
                        boolean ignoreOverwrite = true;
                        // A size change alone already means the remote file changed.
                        if (remoteTargetElement.getSize() != content.getSize()) {
                          ignoreOverwrite = false;
                        }
                        // Timestamps are read accurately unless the server's advanced options say
                        // NEVER.
                        final boolean accurateTimestamps =
                          context.getServer().getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() !=
                          AdvancedOptionsConfig.AccurateTimestamps.NEVER;
                        final long timeStamp = content.getLastModifiedTime(accurateTimestamps);
                        // Both size and time must match; the time comparison allows the file
                        // system's modification-time accuracy.
                        ignoreOverwrite &= TransferOperation.areTimestampsEqual(remoteTargetElement.getTimeStamp(),
                                                                            timeStamp,
                                                                            remoteTargetFile.getFileSystem().getLastModTimeAccuracy());
                        if (!ignoreOverwrite) {
                          // On a change, the element's cached size and time are updated to the
                          // server's current values, without content.
                          remoteTargetElement.reset(content.getSize(), timeStamp, null);
                        }
                        return ignoreOverwrite;

                      case CHECK_CONTENT:
                        ignoreOverwrite = true;
                        if (remoteTargetElement.getSize() != content.getSize()) {
                          ignoreOverwrite = false;
                        }
                        byte[] bytes = null;
                        // Content is fetched only when sizes match, since a size difference
                        // already decides the comparison.
                        if (ignoreOverwrite) {
                          try {
                            bytes = FileUtil.getContent(remoteTargetFile);
                            ignoreOverwrite = Arrays.equals(remoteTargetElement.getContent(), bytes);
                          }
                          catch (IOException e) {
                            LOG.warn(e);
                            // An unreadable remote file is treated as changed, so the prompt is
                            // not skipped.
                            return false;
                          }
                        }
                        if (!ignoreOverwrite) {
                          final boolean accurateTimestamps2 =
                            context.getServer().getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() !=
                            AdvancedOptionsConfig.AccurateTimestamps.NEVER;
                          final long time = content.getLastModifiedTime(accurateTimestamps2);
                          // When content or size differs, timestamps decide: for example, a size
                          // difference with equal times within accuracy still returns true. bytes
                          // stays null when sizes differed.
                          ignoreOverwrite = TransferOperation.areTimestampsEqual(remoteTargetElement.getTimeStamp(),
                                                                                 time, remoteTargetFile.getFileSystem()
                                                                                   .getLastModTimeAccuracy());
                          remoteTargetElement.reset(content.getSize(), time, bytes);
                        }
                        return ignoreOverwrite;

                      case NONE:
                      default:
                        return false;
                    }
                  }
                }, null);
            }
            catch (FileSystemException e) {
              LOG.warn(e);
              return false;
            }
          }
          return false;
        }
      };

    // The component owns execution from here; the running flag stays set until execute finishes.
    component.offerTransferOperation(operation, true);
  }

  /**
   * Only files already open as documents have anything to save.
   */
  protected void saveDocument() {
    final FileDocumentManager manager = FileDocumentManager.getInstance();
    final Document document = manager.getDocument(getValue());
    if (document != null) {
      manager.saveDocument(document);
    }
  }

  /**
   * Shared message for the destination-mismatch and missing-parent failures.
   */
  private String getErrorMessage() {
    return WDBundle.message("failed.to.copy.file.0.1", getPresentablePath(),
                            WDBundle.message("destination.differs.from.mapped.destination"));
  }

  /**
   * Deletes the local file synchronously on the calling thread and always ends with onFinish once
   * the running flag has been taken.
   */
  public void delete(final Ref<String> errorMessage, final Runnable onFinish) {
    if (!myOperationRunning.compareAndSet(false, true)) {
      LOG.debug("Operation is still running on " + getPresentablePath());
      return;
    }
    // A file that is already gone counts as deleted, with no error message.
    if (! getValue().exists()) {
      onFinish.run();
      myOperationRunning.set(false);
      return;
    }

    // Changing the virtual file system needs the write lock; token.finish in finally releases it
    // even when delete fails.
    final AccessToken token = ApplicationManager.getApplication().acquireWriteActionLock(getClass());
    try {
      getValue().delete(this);
    }
    catch (IOException e) {
      LOG.warn(e);
      errorMessage.set(WDBundle.message("failed.to.delete.local.file.0.1", getValue().getPath(),
                                        StringUtil.decapitalize(
                                          StringUtil.notNullize(e.getLocalizedMessage(), WDBundle.message("unknown.reason")))));
    }
    finally {
      token.finish();
      onFinish.run();
      myOperationRunning.set(false);
    }
  }

  /**
   * Unlike getChildren, exclusion is always evaluated here, whatever the hidden-files setting.
   */
  protected LocalItemDiffElement createElement(VirtualFile file) {
    final boolean excluded =
      myConfig.isExcludedByName(file.getPath()) ||
      PublishConfig.isLocalPathExcluded(file.getPath(), myServer, myConfig);
    return new LocalItemDiffElement(file, myConfig, myServer, excluded, mySettings);
  }

  /**
   * External disposal marks the component disposed, so pending background results are discarded
   * until a new component is requested.
   */
  public void disposeDiffComponent() {
    disposeDiffComponent(true);
  }

  /**
   * external=false frees only the panel, so setDiffComponent can replace it without blocking its
   * own installation.
   */
  private void disposeDiffComponent(boolean external) {
    synchronized (myCurrentDiffComponentVersion) {
      if (external) {
        myIsDiffComponentDisposed = true;
      }
      if (myOwnDiffPanel != null) {
        Disposer.dispose(myOwnDiffPanel);
        myOwnDiffPanel = null;
      }
    }
  }
}
