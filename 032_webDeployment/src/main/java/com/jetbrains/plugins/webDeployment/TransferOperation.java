/*
 * Models each transfer step as an object that is prepared first, then asked for its texts and
 * executed, all through an ExecutionContext. The context supplies the config, server, direction,
 * counters, console and revision tracker. Path-based constructors leave the remote FileObject null
 * until prepare resolves it, so the texts and execute depend on prepare having run. When an
 * earlier step moves a remote item, onRemoteMove lets a pending step rebase its FileObjects with
 * updateOnParentMove. RemoteMoveOrUpload either moves the deployed copy or runs fresh Copy steps
 * inline.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.io.IOException;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.Selectors;

/**
 * One step of a transfer: copy a file, delete, create a folder, change permissions or move on the server. A transfer task
 * prepares each step, shows its texts, executes it and tells the steps still to run about remote moves.
 * The "server side" is the target of uploads (context.isServerSideModification()) and the source of downloads.
 */
public abstract class TransferOperation {
  /** Two timestamps are equal within the file system's accuracy (milliseconds). */
  public static boolean areTimestampsEqual(long timestamp1, long timestamp2, double accuracy) {
    // The accuracy bounds the absolute difference inclusively. With accuracy 1000, timestamps 5000
    // and 5999 differ by 999 and count as equal, while 5000 and 6001 differ by 1001 and do not. An
    // accuracy of 0 demands an exact match.
    return Math.abs(timestamp1 - timestamp2) <= accuracy;
  }

  /** Resolves what the operation acts on; runs right before execute. */
  public void prepare(ExecutionContext context) throws FileSystemException {
  }

  /**
   * Implementations read fields that the path-based constructors leave null until prepare, so this
   * is valid only after prepare.
   */
  public abstract String getProgressText(ExecutionContext context);

  /**
   * Names the items by full presentable paths. It has the same dependency on prepare as
   * getProgressText.
   */
  public abstract String getDetailedText(ExecutionContext context);

  /**
   * Updates the context's counters and affected roots. Failures surface as FileSystemException.
   */
  public abstract void execute(ExecutionContext context) throws FileSystemException;

  /**
   * Combines the item's base name with the given reason into a user-facing failure message.
   */
  public abstract String getErrorMessage(ExecutionContext context, String reason);

  /** A remote item was moved from source to target: paths under it now lie under target. */
  public void onRemoteMove(FileObject source, FileObject target, ExecutionContext context) throws FileSystemException {
  }

  /** A local item was moved from source to target. */
  public void onLocalMove(FileObject source, FileObject target) throws FileSystemException {
  }

  /**
   * Rebases a local path string. If from's local path is an ancestor of path, the part of path
   * below it is joined onto to's local path; otherwise path is returned unchanged.
   */
  protected static String updateOnParentMove(String path, FileObject from, FileObject to, boolean caseSensitive) {
    final String fromPath = DeploymentPathUtils.getLocalPath(from);
    if (!DeploymentPathUtils.isAncestor(fromPath, path, caseSensitive)) return path;
    return DeploymentPathUtils.join(DeploymentPathUtils.getLocalPath(to), DeploymentPathUtils.getPathRemainder(fromPath, path, caseSensitive));
  }

  /**
   * Does the same for a server path. Null passes through, and a rebased path is returned as a new
   * RemotePath object.
   */
  protected static WebServerConfig.RemotePath updateOnParentMove(WebServerConfig.RemotePath path, FileObject from, FileObject to,
                                                                 boolean caseSensitive) {
    if (path == null) return null;
    final String fromPath = from.getName().getPath();
    if (!DeploymentPathUtils.isAncestor(fromPath, path.path, caseSensitive)) return path;
    return new WebServerConfig.RemotePath(DeploymentPathUtils.join(to.getName().getPath(),
                                                                   DeploymentPathUtils.getPathRemainder(fromPath, path.path, caseSensitive)));
  }

  /**
   * Does the same for a FileObject. A file on a different file system from from is never rebased,
   * so a local file stays put when a remote item moves. An empty remainder means the file is from
   * itself, so to is returned directly.
   */
  protected static FileObject updateOnParentMove(FileObject file, FileObject from, FileObject to, boolean caseSensitive)
    throws FileSystemException {
    if (file == null || file.getFileSystem() != from.getFileSystem()) return file;
    final String fromPath = from.getName().getPath();
    if (!DeploymentPathUtils.isAncestor(fromPath, file.getName().getPath(), caseSensitive)) return file;
    final String remainder = DeploymentPathUtils.getPathRemainder(fromPath, file.getName().getPath(), caseSensitive);
    return remainder.length() == 0 ? to : to.resolveFile(remainder);
  }

  /** How a file is shown: a local path, or the server's presentable path. */
  protected static String getPresentablePath(FileObject file, boolean remote, ExecutionContext context) {
    return remote ? context.getServer().getPresentablePath(file) : DeploymentPathUtils.getLocalPath(file);
  }

  /** Sets the configured permissions (octal, as in chmod; -1: leave) of a file or folder. */
  protected static void setPermissions(FileObject file, boolean folder, ExecutionContext context) throws FileSystemException {
    final PublishConfig config = context.getConfig();
    // Files and folders have separate permission settings, and the folder flag picks which one
    // applies.
    final int permissions = folder ? config.getFolderPermissions() : config.getFilePermissions();
    if (permissions == -1) return;
    try {
      // Permissions are applied by writing the "permissions" content attribute as an Integer.
      file.getContent().setAttribute("permissions", Integer.valueOf(permissions));
    }
    catch (FileSystemException e) {
      // If the context does not tolerate these errors, the step fails. Otherwise the failure is
      // only logged as error output and the step continues.
      if (!context.isTolerateSetPermissionsErrors()) throw e;
      context.console(WDBundle.message("failed.to.set.permissions.0", getPresentablePath(file, true, context)),
                      ConsoleViewContentType.ERROR_OUTPUT);
    }
  }

  /** Copies a file; on upload the target's folder is created first and the upload becomes the base revision. */
  public static class Copy extends TransferOperation {
    /**
     * This field is not final because onRemoteMove rebases it on downloads, where the source is
     * the remote side.
     */
    private FileObject mySource;
    /**
     * Stays null for a path-based Copy until prepare resolves it. It is protected so subclasses
     * can read it.
     */
    protected FileObject myTarget;
    /**
     * Set only by the path-based constructor and read only in prepare.
     */
    private WebServerConfig.RemotePath myTargetPath;

    public Copy(FileObject source, FileObject target) {
      mySource = source;
      myTarget = target;
    }

    public Copy(FileObject source, WebServerConfig.RemotePath targetPath) {
      mySource = source;
      myTargetPath = targetPath;
    }

    public FileObject getSource() {
      return mySource;
    }

    public FileObject getTarget() {
      return myTarget;
    }

    @Override
    public void prepare(ExecutionContext context) throws FileSystemException {
      // A target passed in directly is kept; only a path-based Copy looks one up.
      if (myTarget == null) {
        myTarget = context.findRemoteFile(myTargetPath, true);
      }
    }

    public String getProgressText(ExecutionContext context) {
      return WDBundle.message(context.isServerSideModification() ? "uploading.0" : "downloading.0", mySource.getName().getBaseName());
    }

    public String getDetailedText(ExecutionContext context) {
      final boolean upload = context.isServerSideModification();
      // An upload shows the source as a local path and the target as a remote one, and a download
      // shows them the other way round.
      return WDBundle.message(upload ? "upload.0.to.1" : "download.0.to.1", getPresentablePath(mySource, !upload, context),
                              getPresentablePath(myTarget, upload, context));
    }

    public void execute(ExecutionContext context) throws FileSystemException {
      final boolean upload = context.isServerSideModification();
      try {
        // The overwrite prompt runs only when the target already exists. A refusal counts as
        // skipped and returns before any transfer, byte count or base revision update.
        if (myTarget.exists() && !context.promptForOverwrite(mySource, myTarget)) {
          context.incCounter("files.skipped");
          return;
        }
        // The target's folder is created on demand so that a copy into a new folder works. A null
        // parent is left alone.
        final FileObject parent = myTarget.getParent();
        if (parent != null && !parent.exists()) {
          parent.createFolder();
        }
        FileTransferUtil.copyContent(mySource, myTarget, context);
      }
      catch (FileSystemException e) {
        // FileSystemException is itself an IOException, so it is rethrown here first so that the
        // handler below does not wrap it again.
        throw e;
      }
      catch (IOException e) {
        throw new FileSystemException(e);
      }
      // Bytes are counted from the source size, which is read after the copy.
      final long size = mySource.getContent().getSize();
      // Timestamp preservation is best effort: a failure is logged as system output, and the copy
      // still counts as done.
      if (context.getConfig().isPreserveTimestamps()) {
        try {
          myTarget.getContent().setLastModifiedTime(mySource.getContent().getLastModifiedTime());
        }
        catch (FileSystemException e) {
          context.console(WDBundle.message("failed.to.preserve.timestamp.0", getPresentablePath(myTarget, upload, context)),
                          ConsoleViewContentType.SYSTEM_OUTPUT);
        }
      }
      if (upload) {
        // Permissions are set only on the server side.
        setPermissions(myTarget, false, context);
        // Base revisions are recorded only when remote-overwrite prompting is not NONE.
        if (context.getConfig().getPromptOnRemoteOverwrite() != PublishConfig.PromptOnRemoteOverwrite.NONE) {
          // The refresh drops cached file information, so the recorded timestamp is the one the
          // server reports after the upload.
          myTarget.refresh();
          try {
            // The revision is keyed by the source's local path and the context's server. It pairs
            // the server-side timestamp with the full source content read into memory.
            context.getRevisionTracker().putBaseRevision(DeploymentPathUtils.getLocalPath(mySource), context.getServer(),
                                                         new DeploymentRevisionTracker.Revision(myTarget.getContent().getLastModifiedTime(),
                                                                                                org.apache.commons.vfs.FileUtil.getContent(mySource)));
          }
          catch (FileSystemException e) {
            throw e;
          }
          catch (IOException e) {
            throw new FileSystemException(e);
          }
        }
      }
      context.incBytesTransmitted(size);
      context.incCounter(upload ? "files.uploaded" : "files.downloaded");
      context.addAffectedRoot(myTarget.getName(), upload);
    }

    public String getErrorMessage(ExecutionContext context, String reason) {
      return WDBundle.message("failed.to.transfer.0.1", mySource.getName().getBaseName(), reason);
    }

    @Override
    public void onRemoteMove(FileObject source, FileObject target, ExecutionContext context) throws FileSystemException {
      // On upload the remote end is the target, and on download it is the source.
      // updateOnParentMove leaves a file alone when it lies on a different file system.
      if (context.isServerSideModification()) {
        myTarget = updateOnParentMove(myTarget, source, target, context.getServer().isCaseSensitive());
      }
      else {
        mySource = updateOnParentMove(mySource, source, target, context.getServer().isCaseSensitive());
      }
    }
  }

  /** Deletes a file, or a folder with all it holds. */
  public static class Delete extends TransferOperation {
    private FileObject myTarget;
    private WebServerConfig.RemotePath myTargetPath;
    /**
     * Selects the recursive delete and picks between the folders.deleted and files.deleted
     * counters.
     */
    private final boolean myIsDirectory;

    public Delete(FileObject target, boolean isDirectory) {
      myTarget = target;
      myIsDirectory = isDirectory;
    }

    public Delete(WebServerConfig.RemotePath targetPath, boolean isDirectory) {
      myTargetPath = targetPath;
      myIsDirectory = isDirectory;
    }

    @Override
    public void prepare(ExecutionContext context) throws FileSystemException {
      if (myTarget == null) {
        // Passes false to findRemoteFile, whereas the steps that create an item pass true.
        myTarget = context.findRemoteFile(myTargetPath, false);
      }
    }

    public String getProgressText(ExecutionContext context) {
      return WDBundle.message("deleting.0", myTarget.getName().getBaseName());
    }

    public String getDetailedText(ExecutionContext context) {
      return WDBundle.message("delete.0", getPresentablePath(myTarget, context.isServerSideModification(), context));
    }

    public void execute(ExecutionContext context) throws FileSystemException {
      if (myIsDirectory) {
        // SELECT_ALL deletes the folder together with everything beneath it. The count it returns
        // is not used.
        myTarget.delete(Selectors.SELECT_ALL);
      }
      else {
        myTarget.delete();
      }
      context.incCounter(myIsDirectory ? "folders.deleted" : "files.deleted");
      // The parent is recorded because the target no longer exists. A target without a parent
      // records itself.
      final FileObject parent = myTarget.getParent();
      context.addAffectedRoot((parent != null ? parent : myTarget).getName(), context.isServerSideModification());
    }

    public String getErrorMessage(ExecutionContext context, String reason) {
      return WDBundle.message("failed.to.delete.0.1", myTarget.getName().getBaseName(), reason);
    }

    @Override
    public void onRemoteMove(FileObject source, FileObject target, ExecutionContext context) throws FileSystemException {
      myTarget = updateOnParentMove(myTarget, source, target, context.getServer().isCaseSensitive());
    }
  }

  /** Creates a folder (and the folders above it) with the configured folder permissions. */
  public static class CreateFolder extends TransferOperation {
    private FileObject myTarget;
    private WebServerConfig.RemotePath myTargetPath;

    public CreateFolder(FileObject target) {
      myTarget = target;
    }

    public CreateFolder(WebServerConfig.RemotePath targetPath) {
      myTargetPath = targetPath;
    }

    @Override
    public void prepare(ExecutionContext context) throws FileSystemException {
      if (myTarget == null) {
        myTarget = context.findRemoteFile(myTargetPath, true);
      }
    }

    public String getProgressText(ExecutionContext context) {
      return WDBundle.message("creating.folder.0", myTarget.getName().getBaseName());
    }

    public String getDetailedText(ExecutionContext context) {
      return WDBundle.message("create.folder.0", getPresentablePath(myTarget, context.isServerSideModification(), context));
    }

    public void execute(ExecutionContext context) throws FileSystemException {
      // In Commons VFS, createFolder does nothing if the folder already exists, so the counter
      // still increments in that case.
      myTarget.createFolder();
      // Permissions are applied only on the server side.
      if (context.isServerSideModification()) {
        setPermissions(myTarget, true, context);
      }
      context.incCounter("folders.created");
      context.addAffectedRoot(myTarget.getName(), context.isServerSideModification());
    }

    public String getErrorMessage(ExecutionContext context, String reason) {
      return WDBundle.message("failed.to.create.folder.0.1", myTarget.getName().getBaseName(), reason);
    }

    @Override
    public void onRemoteMove(FileObject source, FileObject target, ExecutionContext context) throws FileSystemException {
      myTarget = updateOnParentMove(myTarget, source, target, context.getServer().isCaseSensitive());
    }
  }

  /** Sets the configured file or folder permissions of a remote item. */
  public static class ChangePermissions extends TransferOperation {
    private FileObject myTarget;

    public ChangePermissions(FileObject target) {
      myTarget = target;
    }

    public String getProgressText(ExecutionContext context) {
      return WDBundle.message("changing.permissions.0", myTarget.getName().getBaseName());
    }

    public String getDetailedText(ExecutionContext context) {
      return WDBundle.message("change.permissions.0", getPresentablePath(myTarget, true, context));
    }

    public void execute(ExecutionContext context) throws FileSystemException {
      // Whether the folder or the file setting applies is decided from the item's type when the
      // step executes.
      setPermissions(myTarget, myTarget.getType() == FileType.FOLDER, context);
      context.incCounter("permissions.changed");
      // This is always a remote change, so the root is recorded as server side whatever the
      // context's direction.
      context.addAffectedRoot(myTarget.getName(), true);
    }

    public String getErrorMessage(ExecutionContext context, String reason) {
      return WDBundle.message("failed.to.change.permissions.0.1", myTarget.getName().getBaseName(), reason);
    }

    @Override
    public void onRemoteMove(FileObject source, FileObject target, ExecutionContext context) throws FileSystemException {
      myTarget = updateOnParentMove(myTarget, source, target, context.getServer().isCaseSensitive());
    }
  }

  /** Moves or renames an item on the server. */
  public static class RemoteMove extends TransferOperation {
    /**
     * RemoteMove does not override onRemoteMove, so these FileObjects stay as given when an
     * earlier step moves a parent.
     */
    protected FileObject mySource;
    protected FileObject myTarget;
    protected final boolean myIsDirectory;

    public RemoteMove(FileObject source, FileObject target, boolean isDirectory) {
      mySource = source;
      myTarget = target;
      myIsDirectory = isDirectory;
    }

    public FileObject getSource() {
      return mySource;
    }

    public FileObject getTarget() {
      return myTarget;
    }

    public String getProgressText(ExecutionContext context) {
      return WDBundle.message("moving.0", mySource.getName().getBaseName());
    }

    public String getDetailedText(ExecutionContext context) {
      return WDBundle.message("move.0.to.1", getPresentablePath(mySource, true, context), getPresentablePath(myTarget, true, context));
    }

    public void execute(ExecutionContext context) throws FileSystemException {
      mySource.moveTo(myTarget);
      context.incCounter(myIsDirectory ? "folders.moved" : "files.moved");
      final FileObject sourceParent = mySource.getParent();
      // Both the old parent and the new location are recorded as affected roots, so both ends of
      // the move are reported.
      context.addAffectedRoot((sourceParent != null ? sourceParent : mySource).getName(), true);
      context.addAffectedRoot(myTarget.getName(), true);
    }

    public String getErrorMessage(ExecutionContext context, String reason) {
      return WDBundle.message("failed.to.move.0.1", mySource.getName().getBaseName(), reason);
    }
  }

  /**
   * Follows a local move on the server: moves the old deployed copy when there is one, else uploads the local item.
   * The steps after it learn of the move through getSource/getTarget.
   */
  public static class RemoteMoveOrUpload extends RemoteMove {
    private final String myLocalPath;
    private final WebServerConfig.RemotePath mySourcePath;
    private final WebServerConfig.RemotePath myTargetPath;

    public RemoteMoveOrUpload(String localPath, WebServerConfig.RemotePath sourcePath, WebServerConfig.RemotePath targetPath,
                              boolean isDirectory) {
      // Source and target stay null until prepare resolves them from the stored paths.
      super(null, null, isDirectory);
      myLocalPath = localPath;
      mySourcePath = sourcePath;
      myTargetPath = targetPath;
    }

    @Override
    public void prepare(ExecutionContext context) throws FileSystemException {
      // A null source path means there is no deployed copy to move, so execute will upload
      // instead.
      mySource = mySourcePath != null ? context.findRemoteFile(mySourcePath, false) : null;
      myTarget = context.findRemoteFile(myTargetPath, true);
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      // Uses the target's name because the source may be null.
      return WDBundle.message("moving.0", myTarget.getName().getBaseName());
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      return mySource != null ? super.getDetailedText(context)
                              : WDBundle.message("upload.0.to.1", myLocalPath, getPresentablePath(myTarget, true, context));
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      // The move happens only if the old deployed copy still exists on the server. Otherwise the
      // local item is uploaded to the target.
      if (mySource != null && mySource.exists()) {
        super.execute(context);
        return;
      }
      final FileObject local = DeploymentPathUtils.getLocalFile(myLocalPath);
      final java.util.List<TransferOperation> operations = new java.util.ArrayList<TransferOperation>();
      if (myIsDirectory) {
        // A folder is expanded through processOutgoing into the operations list; a single file
        // becomes one Copy.
        DeploymentPathUtils.processOutgoing(local, operations, context);
      }
      else {
        operations.add(new Copy(local, myTarget));
      }
      // The nested steps run inline, each prepared and then executed at once, and they add to the
      // same context counters. The first failure propagates out of this step, and the remaining
      // steps do not run.
      for (TransferOperation operation : operations) {
        operation.prepare(context);
        operation.execute(context);
      }
    }
  }
}
