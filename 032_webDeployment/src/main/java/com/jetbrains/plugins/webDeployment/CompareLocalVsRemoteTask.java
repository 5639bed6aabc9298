/*
 * Shows a diff between a local file and its deployed copy on the server. executeOperations asks
 * subclasses for the local and remote files and rejects a missing remote file or a folder with a
 * warning balloon. It then loads the remote bytes and decodes them with the local file's charset
 * and file type through createRemoteContent. The diff window is opened on the dispatch thread,
 * either directly or through invokeLater, and load failures are reported as error balloons.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.BinaryContent;
import com.intellij.openapi.diff.DiffContent;
import com.intellij.openapi.diff.DiffManager;
import com.intellij.openapi.diff.DiffRequest;
import com.intellij.openapi.diff.DiffTool;
import com.intellij.openapi.diff.FileContent;
import com.intellij.openapi.diff.SimpleContent;
import com.intellij.openapi.diff.SimpleDiffRequest;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.Util;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.FileUtil;
import org.jetbrains.annotations.NotNull;

public abstract class CompareLocalVsRemoteTask extends RemoteHostTask {

    private static final Logger LOG = Logger.getInstance(CompareLocalVsRemoteTask.class.getName());

    protected final String myToolWindowId;

    public CompareLocalVsRemoteTask(@NotNull Project project, @NotNull String title, WebServerConfig server,
                                    PublishConfig publishConfig, String toolWindowId) {
        super(project, server, publishConfig, title, true, ProjectDeploymentRevisionTracker.getInstance(project));
        myToolWindowId = toolWindowId;
    }

    /**
     * Returns true only when the diff was shown or scheduled. It returns false for a missing
     * remote file, a folder, a diff the tool cannot display, or an IOException.
     */
    protected boolean executeOperations(ExecutionContextBase context, RemoteConnection remoteConnection) {
        VirtualFile localFile = getLocalFile();
        String remotePath = null;
        try {
            final FileObject remoteFile = getRemoteFile(context);

            // Cancellation is checked after the remote lookup and again after the content is
            // loaded, before any UI is created.
            context.getProgressIndicator().checkCanceled();

            if (!remoteFile.exists()) {
                Util.showBalloonWarning(getProject(), myToolWindowId, WDBundle.message("remote.file.does.not.exist",
                        context.getServer().getPresentablePath(remoteFile)));
                return false;
            }

            if (remoteFile.getType() == FileType.FOLDER) {
                Util.showBalloonWarning(getProject(), myToolWindowId, WDBundle.message("remote.item.is.folder",
                        context.getServer().getPresentablePath(remoteFile)));
                return false;
            }

            context.getProgressIndicator().setText(WDBundle.message("loading.content.of", remoteFile.getName().getBaseName()));
            // Set only after the existence and folder checks pass and before the content is read.
            // This lets the catch block tell a failure while loading content from an earlier one.
            remotePath = context.getServer().getPresentablePath(remoteFile);

            final DiffRequest diffData = new SimpleDiffRequest(getProject(), localFile.getPresentableUrl());

            // Index 0 is the local side and index 1 the deployed side, for both titles and
            // contents.
            diffData.getContentTitles()[0] = WDBundle.message("diff.local", localFile.getPresentableUrl());
            diffData.getContentTitles()[1] = WDBundle.message("diff.deployed", remotePath);

            diffData.getContents()[0] = new FileContent(getProject(), localFile);
            // Decoded with the local file's charset and file type, so both sides compare as the
            // same kind of content.
            diffData.getContents()[1] = createRemoteContent(FileUtil.getContent(remoteFile), localFile);

            context.getProgressIndicator().checkCanceled();

            final DiffTool diffTool = DiffManager.getInstance().getDiffTool();
            if (!diffTool.canShow(diffData)) {
                return false;
            }

            // From a background thread the call is deferred to the dispatch thread, and this
            // method returns true before the window appears.
            if (ApplicationManager.getApplication().isDispatchThread()) {
                diffTool.show(diffData);
            } else {
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    public void run() {
                        diffTool.show(diffData);
                    }
                });
            }

            return true;
        }
        catch (IOException e) {
            LOG.warn(e);
            // FileSystemException is an IOException, so failures from getRemoteFile also land
            // here. Such a failure is named after the local file, since remotePath is still null.
            String msg = remotePath != null
                    ? WDBundle.message("could.not.load.remote.file.content", remotePath, PublishUtils.getMessage(e, false))
                    : WDBundle.message("failed.to.compare", localFile.getPresentableUrl(), PublishUtils.getMessage(e, false));
            Util.showBalloonError(getProject(), myToolWindowId, msg);
        }

        return false;
    }

    public static DiffContent createRemoteContent(byte[] remoteBytes, VirtualFile localFile) throws IOException {
        return createRemoteContent(remoteBytes, localFile.getCharset(), localFile.getFileType());
    }

    public static DiffContent createRemoteContent(byte[] remoteBytes, Charset charset, com.intellij.openapi.fileTypes.FileType fileType)
        throws IOException {
        // Binary types keep the raw bytes. For text, any leading BOM bytes are skipped before
        // decoding, and the charset's BOM is attached to the content. For example, a 10-byte UTF-8
        // array that starts with the 3-byte BOM decodes bytes 3 to 9.
        if (fileType.isBinary()) {
            return new BinaryContent(remoteBytes, charset, fileType);
        }
        int bom = CharsetToolkit.getBOMLength(remoteBytes, charset);
        String text = new String(remoteBytes, bom, remoteBytes.length - bom, charset.name());
        SimpleContent content = new SimpleContent(text, fileType);
        content.setCharset(charset);
        content.setBOM(CharsetToolkit.getBom(charset));
        return content;
    }

    /**
     * Resolved with the task's execution context. The file may not exist, which executeOperations
     * reports as a warning.
     */
    protected abstract FileObject getRemoteFile(ExecutionContextBase context) throws FileSystemException;

    protected abstract VirtualFile getLocalFile();

}
