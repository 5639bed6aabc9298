/*
 * Represents one remote file or folder, reached as a Commons VFS FileObject over a
 * RemoteConnection, as a node in the IDE's directory diff tree. Size, timestamp and file type are
 * read once at construction, while children and content are fetched lazily through the connection
 * and cached until refresh or reset clears them. The view component loads content on a pooled
 * thread and installs a text or image viewer on the event thread; a version counter and a disposed
 * flag, guarded by one lock, discard stale loads. Download and delete are wrapped as
 * TransferOperations and handed to the SyncLoadComponent stored in the diff settings, with an
 * atomic flag allowing one pending operation per element.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ide.diff.BackgroundOperatingDiffElement;
import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.DiffContent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.reference.SoftReference;
import com.intellij.ui.components.JBLoadingPanel;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.CompareLocalVsRemoteTask;
import com.jetbrains.plugins.webDeployment.CustomFileSystemException;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.FileTransferUtil;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.SyncLocalVsRemoteAction;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.intellij.images.editor.impl.ImageEditorImpl;
import org.intellij.images.fileTypes.ImageFileTypeManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteItemDiffElement extends DiffElement<FileObject> implements BackgroundOperatingDiffElement {

    private static final Logger LOG = Logger.getInstance(RemoteItemDiffElement.class.getName());

    /**
     * Shared zero-length array returned whenever there are no children to show, so no new array is
     * allocated for empty or hidden folders.
     */
    private static final RemoteItemDiffElement[] EMPTY = new RemoteItemDiffElement[0];

    /**
     * Reported as both size and timestamp when this element is excluded and the settings hide
     * excluded files, so a hidden item carries no real metadata.
     */
    private static final int UNKNOWN_VALUE = -1;

    /**
     * Set by copyTo or delete when an operation is queued, and cleared when it finishes or is
     * skipped; a second request while it is set is ignored and disables isOperationsEnabled.
     */
    private final AtomicBoolean myOperationRunning = new AtomicBoolean(false);
    /**
     * Incremented by every getViewComponent call; it is also the lock for view setup and disposal,
     * so an asynchronous load can tell whether a newer request has replaced it.
     */
    private final AtomicInteger myCurrentViewVersion = new AtomicInteger(0);
    /**
     * Starts true so no viewer is installed before the first getViewComponent call; the public
     * disposeViewComponent sets it again.
     */
    private volatile boolean myIsViewComponentDisposed = true;

    private final Project myProject;
    private final RemoteConnection myConnection;
    private final PublishConfig myConfig;
    private final WebServerConfig myServer;
    private final FileObject myFile;
    private final FileType myFileType;
    private final DirDiffSettings mySettings;

    private long mySize;
    private long myLastModified;

    private Editor myTextEditor;
    private ImageEditorImpl myImageEditor;
    private RemoteItemImageContentProvider myImageContentProvider;

    private boolean myExcluded;
    /**
     * Held softly so the garbage collector may drop remote content under memory pressure;
     * getContent then downloads it again.
     */
    private SoftReference<byte[]> myCachedContent;
    /**
     * Cached non-excluded children, and below the excluded ones; the second array is only filled
     * when excluded files are shown.
     */
    private RemoteItemDiffElement[] myCachedChildren;
    private RemoteItemDiffElement[] myCachedExcludedChildren;

    public RemoteItemDiffElement(RemoteConnection connection, WebServerConfig server, FileObject file, Project project,
                                 PublishConfig config, boolean isExcluded, DirDiffSettings settings)
            throws FileSystemException {
        myConnection = connection;
        myServer = server;
        myFile = file;
        myProject = project;
        myExcluded = isExcluded;
        myConfig = config;
        mySettings = settings;

        // Metadata is read over the connection here, so the constructor throws FileSystemException
        // and callers building children do so inside executeServerOperation.
        myFileType = ServerTreeNode.getFileType(file);
        final FileContent content = file.getContent();
        // The flag passed to getLastModifiedTime is true only when the server's accurate-timestamp
        // option is ALWAYS.
        myLastModified = content.getLastModifiedTime(
                myServer.getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() ==
                        AdvancedOptionsConfig.AccurateTimestamps.ALWAYS);
        // Types without content, such as folders, get size 0 instead of querying the content size.
        mySize = myFileType.hasContent() ? content.getSize() : 0;
    }

    public String getPath() {
        return myServer.getPresentablePath(myFile);
    }

    public String getPresentablePath() {
        return WDBundle.message("remote.diff.title.0.on.server.1", myFile.getName().getFriendlyURI(), myServer.getName());
    }

    protected String getShortPresentablePath() {
        return myServer.getPresentablePath(myFile);
    }

    @NotNull
    public String getName() {
        String result = myFile.getName().getBaseName();
        assert result != null;
        return result;
    }

    public long getSize() {
        // Returns UNKNOWN_VALUE (-1) only when this item is excluded and excluded files are
        // hidden; otherwise the size read at construction or on refresh or reset.
        return myExcluded && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings) ? UNKNOWN_VALUE : mySize;
    }

    public long getTimeStamp() {
        return myExcluded && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings) ? UNKNOWN_VALUE : myLastModified;
    }

    public boolean isContainer() {
        return myFileType.hasChildren();
    }

    /**
     * Builds children from the remote listing and splits them into included and excluded lists,
     * computing exclusion per child from the remote path rules and from name rules on the
     * presentable path.
     */
    @Override
    public RemoteItemDiffElement[] getChildren() throws IOException {
        LOG.assertTrue(isContainer());
        // An excluded folder whose excluded entries are hidden shows as empty, without touching
        // the connection.
        if (myExcluded && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings))
            return EMPTY;
        final boolean showExcluded = !SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings);
        // The listing is redone when nothing is cached yet, or when excluded items are now shown
        // but were not gathered by an earlier call made while they were hidden.
        if (myCachedChildren == null || showExcluded && myCachedExcludedChildren == null) {
            FileObject[] fileChildren;
            try {
                fileChildren = ServerTreeNode.getChildren(myFile, myServer,
                        new ThrowableComputable<RemoteConnection, FileSystemException>() {
                            @Override
                            public RemoteConnection compute() throws FileSystemException {
                                return myConnection;
                            }
                        });
            }
            catch (CustomFileSystemException e) {
                // Checked file system errors are turned into IOException to fit this method's
                // signature.
                throw new IOException(e.getMessage(), e);
            }
            // An empty listing returns EMPTY before any cache is written, so the next call lists
            // the folder again.
            if (fileChildren.length == 0)
                return EMPTY;
            final List<RemoteItemDiffElement> result = new ArrayList<RemoteItemDiffElement>(fileChildren.length);
            final List<RemoteItemDiffElement> excludedResult = new ArrayList<RemoteItemDiffElement>(fileChildren.length);
            try {
                for (final FileObject child : fileChildren) {
                    // Each child is built inside a server operation because the constructor reads
                    // remote metadata; a failure on any child aborts the whole listing.
                    myConnection.executeServerOperation(new ThrowableRunnable<FileSystemException>() {
                        @Override
                        public void run() throws FileSystemException {
                            boolean isExcluded = PublishConfig.isRemotePathExcluded(new WebServerConfig.RemotePath(child.getName().getPath()),
                                    myServer, myConfig) || myConfig.isExcludedByName(myServer.getPresentablePath(child));
                            if (!isExcluded)
                                result.add(new RemoteItemDiffElement(myConnection, myServer, child, myProject,
                                        myConfig, isExcluded, mySettings));
                            else if (showExcluded)
                                excludedResult.add(new RemoteItemDiffElement(myConnection, myServer, child, myProject,
                                        myConfig, isExcluded, mySettings));
                        }
                    }, null);
                }
            }
            catch (FileSystemException e) {
                throw new IOException(e.getMessage(), e);
            }
            myCachedChildren = result.toArray(new RemoteItemDiffElement[result.size()]);
            if (showExcluded)
                myCachedExcludedChildren = excludedResult.toArray(new RemoteItemDiffElement[excludedResult.size()]);
        }
        // With excluded items hidden, the cached array itself is returned, without copying.
        if (!showExcluded)
            return myCachedChildren;
        // Excluded children are appended after the included ones; for example 3 included and 2
        // excluded give a 5-element array with the excluded items at indices 3 and 4.
        final RemoteItemDiffElement[] result = new RemoteItemDiffElement[myCachedChildren.length + myCachedExcludedChildren.length];
        System.arraycopy(myCachedChildren, 0, result, 0, myCachedChildren.length);
        System.arraycopy(myCachedExcludedChildren, 0, result, myCachedChildren.length, myCachedExcludedChildren.length);
        return result;
    }

    @Override
    @Nullable
    public byte[] getContent() throws IOException {
        if (myExcluded && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings))
            return null;
        byte[] result = getCachedRemoteContent();
        if (result == null) {
            // The Computable cannot throw checked exceptions, so the download result and any
            // IOException travel back as a pair and the exception is rethrown on the calling
            // thread.
            Pair<byte[], IOException> resultPair = myConnection.executeServerOperation(new Computable<Pair<byte[], IOException>>() {
                @Override
                public Pair<byte[], IOException> compute() {
                    try {
                        return new Pair<byte[], IOException>(FileTransferUtil.getContent(myFile, null), null);
                    }
                    catch (IOException e) {
                        return new Pair<byte[], IOException>(null, e);
                    }
                }
            }, null);
            if (resultPair.getSecond() != null) {
                throw resultPair.getSecond();
            }
            result = resultPair.getFirst();
            myCachedContent = new SoftReference<byte[]>(result);
        }
        return result;
    }

    @NotNull
    protected DiffContent createDiffContent() throws IOException {
        // Content for diffing is only built for items that are visible, meaning not excluded or
        // excluded with excluded files shown.
        LOG.assertTrue(!isExcluded() || !SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings));
        DiffContent content = CompareLocalVsRemoteTask.createRemoteContent(getContent(), getCharset(), getFileType());
        assert content != null;
        return content;
    }

    @Override
    public FileObject getValue() {
        return myFile;
    }

    public Icon getIcon() {
        return isContainer() ? PlatformIcons.FOLDER_ICON : getFileType().getIcon();
    }

    /**
     * Returns null for binary types other than images; otherwise returns a panel at once and fills
     * it now from cached content or later from a background download.
     */
    public JComponent getViewComponent(final Project project, @Nullable DiffElement target, @NotNull Disposable parentDisposable) {
        LOG.assertTrue(!isExcluded() || !SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings));
        assert target == null || target instanceof LocalItemDiffElement;
        final com.intellij.openapi.fileTypes.FileType fileType = getFileType();
        if (fileType.isBinary() && fileType != ImageFileTypeManager.getInstance().getImageFileType())
            return null;
        // Cleared before the version is taken, so a load started by this call is not discarded as
        // disposed.
        myIsViewComponentDisposed = false;
        // Each request gets a new number; if call A gets 1 and call B gets 2 before A's download
        // ends, A's callback sees 1 < 2 and installs nothing.
        final int version = myCurrentViewVersion.incrementAndGet();
        final Charset charset;
        // When a local counterpart is given, its charset decodes the remote bytes so both sides of
        // the diff read text the same way.
        if (target != null)
            charset = ((LocalItemDiffElement) target).getValue().getCharset();
        else
            charset = getCharset();
        final JPanel result = new JPanel(new BorderLayout());
        final byte[] cachedContent = getCachedRemoteContent();
        if (cachedContent != null) {
            setViewComponentContent(cachedContent, project, fileType, null, result, charset, version);
        }
        else {
            // The loading panel is tied to parentDisposable and is also the container the viewer
            // or error label is later added to.
            final JBLoadingPanel loadingPanel = new JBLoadingPanel(new BorderLayout(), parentDisposable);
            loadingPanel.startLoading();
            result.add(loadingPanel, BorderLayout.CENTER);
            ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
                @Override
                public void run() {
                    final byte[] content;
                    try {
                        // Downloading runs on a pooled thread; on failure the error label replaces
                        // the spinner and no viewer is installed.
                        content = getContent();
                    }
                    catch (IOException e) {
                        LOG.warn(e);
                        setErrorReportingComponent(e, loadingPanel, loadingPanel);
                        return;
                    }
                    // Viewer creation is posted to the event thread since editors and Swing
                    // components are created there.
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setViewComponentContent(content, project, fileType, loadingPanel, loadingPanel, charset, version);
                        }
                    });
                }
            });
        }
        return result;
    }

    private void setViewComponentContent(byte[] content, Project project, com.intellij.openapi.fileTypes.FileType fileType,
                                         @Nullable JBLoadingPanel loadingPanel, JComponent container,
                                         Charset charset, int version) {
        // Shares the lock with disposeViewComponent, so installing a viewer and disposing the
        // element cannot interleave.
        synchronized (myCurrentViewVersion) {
            // a newer view request or a disposal supersedes this one
            if (myIsViewComponentDisposed || version < myCurrentViewVersion.get())
                return;
            // Releases any viewer from an earlier request without marking the element disposed, so
            // only one editor is held at a time.
            disposeViewComponent(false);
            final JComponent componentToSet;
            if (fileType == ImageFileTypeManager.getInstance().getImageFileType()) {
                myImageContentProvider = new RemoteItemImageContentProvider(content);
                myImageEditor = new ImageEditorImpl(project, myImageContentProvider);
                componentToSet = myImageEditor.getComponent();
            }
            else {
                EditorFactory editorFactory = EditorFactory.getInstance();
                // Bytes are decoded with the chosen charset and line separators are converted,
                // because IntelliJ documents accept only \n line breaks.
                Document document = editorFactory.createDocument(StringUtil.convertLineSeparators(new String(content, charset)));
                // The last argument creates the editor as a viewer, so the remote content is shown
                // read-only.
                myTextEditor = editorFactory.createEditor(document, project, fileType, true);
                myTextEditor.getSettings().setFoldingOutlineShown(false);
                componentToSet = myTextEditor.getComponent();
            }
            if (loadingPanel != null)
                loadingPanel.stopLoading();
            // If disposal was flagged meanwhile, the new viewer is released instead of being added
            // to the container.
            if (!myIsViewComponentDisposed)
                container.add(componentToSet, BorderLayout.CENTER);
            else
                disposeViewComponent(false);
        }
    }

    @NotNull
    public Project getProject() {
        assert myProject != null;
        return myProject;
    }

    /**
     * Queues a download of this remote item into the given local folder; errors and the produced
     * local element are reported through the refs, and onFinish runs on every path, including the
     * early skips.
     */
    public void copyTo(final DiffElement container, final Ref<String> errorMessage, final Ref<DiffElement> diffElement,
                       final Runnable onFinish, final DiffElement targetElement, String path) {
        LOG.assertTrue(container instanceof LocalItemDiffElement);
        // The slash-separated path is normalized to the platform separator; on Windows "a/b/"
        // becomes "a\b\", elsewhere "a\b\" becomes "a/b/".
        if ("\\".equals(File.separator))
            path = path.replace("/", File.separator);
        else
            path = path.replace("\\", File.separator);
        // Built by plain concatenation, so for path "sub/" and file "x.txt" the result is
        // "sub/x.txt".
        final String relativePath = path + myFile.getName().getBaseName();
        final LocalItemDiffElement localElement = (LocalItemDiffElement) container;
        // Only one operation per element may be pending; a second call returns without running
        // onFinish or setting any message.
        if (!myOperationRunning.compareAndSet(false, true)) {
            LOG.debug("Operation is still running on " + getShortPresentablePath());
            return;
        }
        VirtualFile childFile = localElement.getValue().findChild(myFile.getName().getBaseName());
        if (childFile != null) {
            // An unsaved editor document for the local counterpart is saved first, so the download
            // overwrites the file on disk and not stale buffered text.
            FileDocumentManager documentManager = FileDocumentManager.getInstance();
            Document document = documentManager.getDocument(childFile);
            if (document != null)
                documentManager.saveDocument(document);
        }
        final SyncLoadComponent component = (SyncLoadComponent) mySettings.customSettings.get("syncLoadComponent");
        DeploymentPathMapping mapping = myConfig.getNearestMappingDeploy2Local(myFile, false, myServer);
        // Without a mapping from this remote path back to the project there is no local
        // destination; the item is reported skipped and the running flag is released.
        if (mapping == null) {
            String message = WDBundle.message("failed.to.copy.file.0.1", getShortPresentablePath(),
                                              WDBundle.message("no.mapping.found"));
            errorMessage.set(message);
            component.reportSkipping(message);
            onFinish.run();
            myOperationRunning.set(false);
            return;
        }
        String localPath = mapping.mapToLocalPath(myFile, myServer);
        String parentPath = new File(localPath).getParent();
        String providedPath = DeploymentPathUtils.join(localElement.getPath(), path, File.separatorChar);

        // The mapped local parent and the requested destination must each be an ancestor of the
        // other, honouring file system case sensitivity; otherwise the copy is skipped with a
        // destination-mismatch message.
        if (!DeploymentPathUtils.isAncestor(parentPath, providedPath, SystemInfo.isFileSystemCaseSensitive) ||
                !DeploymentPathUtils.isAncestor(providedPath, parentPath, SystemInfo.isFileSystemCaseSensitive)) {
            LOG.warn("Mapped file's parent differs from destination file");
            String message = getErrorMessage();
            errorMessage.set(message);
            component.reportSkipping(message);
            onFinish.run();
            myOperationRunning.set(false);
            return;
        }
        FileObject target = DeploymentPathUtils.getLocalFile(localPath);
        if (target == null) {
            LOG.warn("No child for download");
            String message = getErrorMessage();
            errorMessage.set(message);
            component.reportSkipping(message);
            onFinish.run();
            myOperationRunning.set(false);
            return;
        }

        TransferOperation operation = new TransferOperation.Copy(myFile, target) {
            @Override
            public void execute(ExecutionContext context) throws FileSystemException {
                try {
                    // When a target element already exists the copy is allowed to overwrite
                    // without asking; the flag is reset in the finally block so later operations
                    // on the shared context are unaffected.
                    if (targetElement != null)
                        context.setIgnoreOverwriting(true);
                    super.execute(context);
                    // The VFS is refreshed at the destination so the downloaded file becomes
                    // visible and can be wrapped as the resulting local diff element.
                    final VirtualFile result = LocalFileSystem.getInstance().refreshAndFindFileByPath(
                            localElement.getPath() + relativePath);
                    if (result == null) {
                        errorMessage.set(WDBundle.message("failed.to.create.local.file.0",
                                                          localElement.getPresentablePath() + relativePath));
                    }
                    else
                        diffElement.set(localElement.createElement(result));
                }
                catch (FileSystemException e) {
                    LOG.warn(e);
                    errorMessage.set(WDBundle.message("failed.to.download.file.0", RemoteItemDiffElement.this.getPresentablePath()));
                    throw e;
                }
                finally {
                    context.setIgnoreOverwriting(false);
                    // onFinish runs on the event thread and waits for it, before the running flag
                    // is released, on both success and failure.
                    ApplicationManager.getApplication().invokeAndWait(onFinish, ModalityState.defaultModalityState());
                    myOperationRunning.set(false);
                }
            }
        };
        component.offerTransferOperation(operation, false);
    }

    /**
     * Message used when the computed local destination cannot be used: either it differs from the
     * requested folder or no local file object was obtained.
     */
    private String getErrorMessage() {
        return WDBundle.message("failed.to.copy.file.0.1", getShortPresentablePath(),
                                WDBundle.message("destination.differs.from.mapped.destination"));
    }

    /**
     * Queues deletion of this remote item; like copyTo it is ignored while another operation is
     * pending and calls onFinish on the event thread when the operation ends.
     */
    public void delete(final Ref<String> errorMessage, final Runnable onFinish) {
        if (!myOperationRunning.compareAndSet(false, true)) {
            LOG.debug("Operation is still running on " + getShortPresentablePath());
            return;
        }
        final SyncLoadComponent component = (SyncLoadComponent) mySettings.customSettings.get("syncLoadComponent");
        TransferOperation operation = new TransferOperation.Delete(myFile, false) {
            @Override
            public void execute(ExecutionContext context) throws FileSystemException {
                try {
                    super.execute(context);
                }
                catch (FileSystemException e) {
                    LOG.warn(e);
                    errorMessage.set(WDBundle.message("failed.to.delete.remote.file.0", RemoteItemDiffElement.this.getPresentablePath()));
                    throw e;
                }
                finally {
                    // Runs whether deletion succeeded or failed, so the caller is always notified
                    // once the operation executes and the element becomes usable again.
                    ApplicationManager.getApplication().invokeAndWait(onFinish, ModalityState.defaultModalityState());
                    myOperationRunning.set(false);
                }
            }
        };
        component.offerTransferOperation(operation, true);
    }

    public RemoteConnection getConnection() {
        return myConnection;
    }

    @Nullable
    public byte[] getCachedRemoteContent() {
        // Null when nothing was cached, the cache was cleared, or the collector released the soft
        // reference.
        return myCachedContent == null ? null : myCachedContent.get();
    }

    /**
     * Stops the spinner if one is given and shows a label with an error icon and the decapitalized
     * failure message at the top of the container.
     */
    protected static void setErrorReportingComponent(IOException e, @Nullable JBLoadingPanel loadingPanel, JComponent container) {
        JLabel label = new JLabel(WDBundle.message("failed.to.load.content.0",
                StringUtil.decapitalize(PublishUtils.getMessage(e, true))));
        label.setIcon(UIUtil.getBalloonErrorIcon());
        if (loadingPanel != null)
            loadingPanel.stopLoading();
        container.add(label, BorderLayout.NORTH);
    }

    /**
     * External disposal marks the element disposed, so any content still loading is dropped
     * instead of installed.
     */
    public void disposeViewComponent() {
        disposeViewComponent(true);
    }

    /**
     * The internal call with false only frees the current viewer; true also sets the disposed
     * flag, and both happen under the view lock.
     */
    private void disposeViewComponent(boolean isExternal) {
        synchronized (myCurrentViewVersion) {
            if (isExternal)
                myIsViewComponentDisposed = true;
            if (myTextEditor != null) {
                EditorFactory.getInstance().releaseEditor(myTextEditor);
                myTextEditor = null;
            }
            else if (myImageEditor != null) {
                Disposer.dispose(myImageEditor);
                Disposer.dispose(myImageContentProvider);
            }
        }
    }

    /**
     * Operations are offered only for a non-excluded item with no pending operation whose remote
     * path maps to a local path that is itself not excluded by name or by path rules.
     */
    public boolean isOperationsEnabled() {
        if (!myExcluded && !myOperationRunning.get()) {
            DeploymentPathMapping mapping = myConfig.getNearestMappingDeploy2Local(myFile, false,
                                                                                    myServer);
            if (mapping == null)
                return false;
            String localPath = mapping.mapToLocalPath(myFile, myServer);
            return !myConfig.isExcludedByName(localPath) && !PublishConfig.isLocalPathExcluded(localPath,
                                                                                               myServer, myConfig);
        }
        else
            return false;
    }

    /**
     * The synchronous copy and delete are not supported; callers must use the background variants
     * that take refs and a finish callback.
     */
    public DiffElement<?> copyTo(DiffElement container, String relativePath) {
        throw new UnsupportedOperationException("Use BackgroundOperatingDiffElement.copyTo()");
    }

    public boolean delete() {
        throw new UnsupportedOperationException("Use BackgroundOperatingDiffElement.delete()");
    }

    protected boolean isExcluded() {
        return myExcluded;
    }

    /**
     * Only a user-initiated refresh does anything: it refreshes the remote file, rereads size and
     * timestamp, clears all caches and recomputes exclusion, all within one server operation.
     */
    public void refresh(boolean userInitiated) throws IOException {
        if (userInitiated) {
            try {
                myConnection.executeServerOperation(new ThrowableRunnable<FileSystemException>() {
                    @Override
                    public void run() throws FileSystemException {
                        myFile.refresh();
                        FileContent content = myFile.getContent();
                        myLastModified = content.getLastModifiedTime(
                                myServer.getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() ==
                                        AdvancedOptionsConfig.AccurateTimestamps.ALWAYS);
                        mySize = myFileType.hasContent() ? content.getSize() : 0;
                        myCachedChildren = null;
                        myCachedExcludedChildren = null;
                        myCachedContent = null;
                        myExcluded = PublishConfig.isRemotePathExcluded(new WebServerConfig.RemotePath(myFile.getName().getPath()), myServer, myConfig) ||
                                myConfig.isExcludedByName(myServer.getPresentablePath(myFile));
                    }
                }, null);
            }
            catch (FileSystemException e) {
                LOG.warn(e);
                // The FileSystemException is logged and rethrown as IOException carrying the
                // readable message from PublishUtils.
                throw new IOException(PublishUtils.getMessage(e, true), e);
            }
        }
    }

    /**
     * Sets size and timestamp directly; the given content becomes the cached content, or the cache
     * is cleared when it is null, and child caches are always dropped.
     */
    public void reset(long size, long timestamp, @Nullable byte[] content) {
        mySize = size;
        myLastModified = timestamp;
        if (content != null)
            myCachedContent = new SoftReference<byte[]>(content);
        else
            myCachedContent = null;
        myCachedChildren = null;
        myCachedExcludedChildren = null;
    }
}
