/*
 * Plans file transfers between a local tree and a deployment server by walking one side, mapping
 * each item to the other side through the configured deployment path mappings, and dropping
 * excluded or unsupported paths along the way. processOutgoing and processIncoming choose the
 * nearest mapping for a root, or the mappings nested below it, and hand each source and target
 * pair to a DeploymentPathProcessor. The processor recurses through folders, lets the
 * DeploymentMode decide for files and missing sources, and schedules deletion of target items that
 * have no source. Errors and excluded paths build up in ErrorsAndExclusions objects that are
 * merged upward. The speculative planners build upload operations from local structure alone,
 * mergeIfNeeded combines rsync copies or asynchronous operations, and the string helpers render
 * and join paths.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.Mappable;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.local.LocalFile;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

public final class DeploymentPathUtils {
  private static final Logger LOG = Logger.getInstance(DeploymentPathUtils.class);
  /**
   * Shared empty result for items that are not folders or whose listing failed; being empty it can
   * be returned to any caller without copying.
   */
  public static final FileObject[] NO_CHILDREN = new FileObject[0];

  private DeploymentPathUtils() {
  }

  /**
   * Returns the first of the two files that falls under one of the server's excluded paths, or
   * null when neither does. Local entries are matched against the local-side file's OS path and
   * remote entries against the remote-side file's name, in list order, so the first matching entry
   * decides which object comes back. Callers compare the result by identity with their own source
   * and target to learn which side was excluded.
   */
  @Nullable
  public static FileObject getExcludedFile(ExecutionContext context,
                                           FileObject source,
                                           FileObject target) {
    final String serverId = context.getServer().getId();
    List<ExcludedPath> paths = context.getConfig().getExcludedPaths(serverId);

    // swapping local and remote files, for correct checks
    final FileObject localFile, remoteFile;
    // Server-side modification means the source is local and the target is on the server; for the
    // other direction the roles swap.
    if (context.isServerSideModification()) {
      localFile = source;
      remoteFile = target;
    }
    else {
      localFile = target;
      remoteFile = source;
    }

    for (ExcludedPath path : paths) {
      if (path.isLocal()) {
        if (path.isParentForLocalPath(getLocalPath(localFile))) {
          LOG.debug("Skipping excluded local path in process: " + localFile.getName().getPath());
          return localFile;
        }
      }
      else {
        if (path.isParentForRemotePath(remoteFile.getName(), false, context.getServer())) {
          LOG.debug("Skipping excluded remote path in process: " + remoteFile.getName().getPath());
          return remoteFile;
        }
      }
    }
    return null;
  }

  /**
   * When the caller already knows the target does not exist, IMAGINARY is returned without
   * querying the file system, which for a remote target saves a round trip.
   */
  public static FileType getType(FileObject target, boolean targetExists) throws FileSystemException {
    return targetExists ? target.getType() : FileType.IMAGINARY;
  }

  public static void refreshRemoteFile(FileObject file, ExecutionContextBase context) throws FileSystemException {
    // The public form also refreshes the file itself, not only its parent.
    refreshRemoteFile(file, context, true);
  }

  /**
   * Drops cached state for a remote file and records which roots were touched. With the filesystem
   * cache disabled only the file's name is recorded. Otherwise the parent and file are refreshed;
   * if the file is now gone, the method climbs upward with refreshFile false, because the parent
   * object was already refreshed one level down. Each visited level records its parent, so a
   * deleted chain a/b/c adds c's, b's and a's parents as affected roots until an existing ancestor
   * or the root is reached.
   */
  private static void refreshRemoteFile(FileObject file, ExecutionContextBase context, final boolean refreshFile)
    throws FileSystemException {
    if (PublishUtils.DISABLE_FILESYSTEM_CACHE) {
      context.addAffectedRoot(file.getName(), true);
      return;
    }

    final FileObject parent = file.getParent();
    if (parent != null) {
      parent.refresh();
      if (refreshFile) {
        file.refresh();
      }

      // A vanished file may mean its folders vanished too, so the ancestors are refreshed until
      // one still exists.
      if (!file.exists()) {
        refreshRemoteFile(parent, context, false);
      }

      context.addAffectedRoot(parent.getName(), true);
    }
    else {
      // A file without a parent is a root, so it is refreshed and recorded itself.
      file.refresh();
      context.addAffectedRoot(file.getName(), true);
    }
  }

  /**
   * Collects user-facing error messages in order, duplicates kept, and excluded paths as
   * presentable strings in a set, so the same path reported from two branches appears once.
   * Instances are created per step of the walk and merged into the caller's instance on the way
   * back up.
   */
  public static class ErrorsAndExclusions {
    private final Collection<@Nls String> myErrors = new ArrayList<>();
    private final Collection<String> myPaths = new HashSet<>();

    /**
     * The bitwise or makes both collections merge even when the first already changed; the
     * returned flag tells process whether a duplicate-path report was just received.
     */
    public boolean addAll(ErrorsAndExclusions other) {
      boolean changed = false;
      changed |= myErrors.addAll(other.myErrors);
      changed |= myPaths.addAll(other.myPaths);
      return changed;
    }

    public void importDataFrom(@NotNull TransferTask.ListBased.ResultWithErrors resultWithErrors) {
      myErrors.addAll(resultWithErrors.errorMessages);
      myPaths.addAll(resultWithErrors.excludedPaths);
    }

    public boolean addExcludedPath(FileObject path, boolean isLocal, ExecutionContext context) {
      // Local files are stored as OS paths and remote ones in the server's presentable form, so
      // the same item always yields the same string in the set.
      return myPaths.add(isLocal ? getLocalPath(path) : context.getServer().getPresentablePath(path));
    }

    public boolean addExcludedPath(WebServerConfig.RemotePath path, WebServerConfig server) {
      return myPaths.add(server.getPresentablePath(path));
    }

    public void addError(@Nls String message) {
      myErrors.add(message);
    }

    /**
     * Returns a view that cannot be modified through it but still shows later additions to this
     * instance.
     */
    public Collection<@Nls String> getReadOnlyErrors() {
      return Collections.unmodifiableCollection(myErrors);
    }

    public Collection<String> getReadOnlyPaths() {
      return Collections.unmodifiableCollection(myPaths);
    }

    /**
     * Unlike addAll, only the excluded paths of the other instance are taken over.
     */
    public void addAllPaths(ErrorsAndExclusions childErrorsAndExclusions) {
      myPaths.addAll(childErrorsAndExclusions.myPaths);
    }

    /**
     * Factory for a result that carries only errors; the messages are copied into a new list.
     */
    public static ErrorsAndExclusions reportErrors(final Collection<@Nls String> errors) {
      final ErrorsAndExclusions errorsAndExclusions = new ErrorsAndExclusions();
      errorsAndExclusions.myErrors.addAll(errors);
      return errorsAndExclusions;
    }

    /**
     * Factory for a result holding a single excluded path; local selects OS path rendering over
     * the server's presentable path.
     */
    public static ErrorsAndExclusions reportExcluded(FileObject excluded, Boolean local, ExecutionContext context) {
      final ErrorsAndExclusions errorsAndExclusions = new ErrorsAndExclusions();
      errorsAndExclusions.addExcludedPath(excluded, local.booleanValue(), context);
      return errorsAndExclusions;
    }
  }

  /**
   * Entry point for planning from the side data is sent from: for server-side modification the
   * source is local, otherwise it is a server file. If the source has its own nearest mapping, one
   * processor walks it and nested mappings are followed. Without one, every mapping defined below
   * the source is walked separately and the results are merged. Operations are appended to result
   * in walk order; the returned object carries errors and exclusions only.
   */
  public static ErrorsAndExclusions processOutgoing(final FileObject source,
                                                    final List<TransferOperation> result,
                                                    final ExecutionContext context) throws FileSystemException {
    // Names with backslashes are rejected before any mapping lookup, so such a root produces no
    // operations at all.
    final String errorMessage = getErrorMessageForUnsupportedName(source.getName(), context.getServer());
    if (errorMessage != null) {
      return ErrorsAndExclusions.reportErrors(Collections.singletonList(errorMessage));
    }
    // The mapping is looked up on the source's own side: by local path when uploading, by deploy
    // path when the source is on the server.
    final Pair<DeploymentPathMapping, Boolean> mappingPair;
    if (context.isServerSideModification()) {
      mappingPair = context.getConfig().getNearestMappingForLocal(source, false, true, false, context.getServer());
    }
    else {
      mappingPair = context.getConfig().getNearestMappingDeploy2Local(source, false, context.getServer());
    }
    // A null mapping with the flag TRUE is treated as an exclusion; a null mapping with any other
    // flag falls through to the nested-mapping search below.
    if (mappingPair.getFirst() == null && Boolean.TRUE == mappingPair.getSecond()) {
      return ErrorsAndExclusions.reportExcluded(source, context.isServerSideModification(), context);
    }

    final DeploymentPathMapping mapping = mappingPair.getFirst();
    if (mapping != null) {
      final FileObject target;
      if (context.isServerSideModification()) {
        target = context.findRemoteFile(mapping.mapToDeployPath(source, context.getServer()), true);
      }
      else {
        // Downloads resolve the local target from the mapped local path of the server file.
        target = getLocalFile(mapping.mapToLocalPath(source.getName(), context.getServer()));
      }

      // true lets the processor follow children whose nearest mapping is a different, nested
      // mapping.
      return new DeploymentPathProcessor(context, result, true).processPath(source, target, mapping);
    }
    // no mapping for the source itself: process the mappings below it
    final Pair<List<DeploymentPathMapping>, Boolean> childMappingsPair;
    if (context.isServerSideModification()) {
      childMappingsPair = context.getConfig().getChildMappingsForLocal(source, true, false, context.getServer());
    }
    else {
      childMappingsPair = context.getConfig().getChildMappingsDeploy2Local(source, context.getServer());
    }

    final ErrorsAndExclusions errorsAndExclusions = new ErrorsAndExclusions();
    // The source is only reported as excluded when nothing is mapped below it; the loop below then
    // has nothing to do and the result carries just that path.
    if (childMappingsPair.getFirst().isEmpty() && Boolean.TRUE == childMappingsPair.getSecond()) {
      errorsAndExclusions.addExcludedPath(source, context.isServerSideModification(), context);
    }

    for (DeploymentPathMapping childMapping : childMappingsPair.getFirst()) {
      // Throws when the user cancels, stopping the walk between mappings.
      context.getProgressIndicator().checkCanceled();
      final FileObject sourceChild;
      final FileObject targetChild;
      if (context.isServerSideModification()) {
        // childMappings: localFolder -> deployFolder
        sourceChild = getLocalFile(childMapping.getLocalPath());
        targetChild = context.findRemoteFile(childMapping.getFullDeployPath(context.getServer()), true);
      }
      else {
        // childMappings: deployFolder(on server), localFolder
        sourceChild = context.findRemoteFile(childMapping.getFullDeployPath(context.getServer()), true);
        targetChild = getLocalFile(childMapping.getLocalPath());
      }
      // A new processor per nested mapping gives each walk its own duplicate checker.
      DeploymentPathProcessor processor = new DeploymentPathProcessor(context, result, true);
      final ErrorsAndExclusions childErrors = processor.processPath(sourceChild, targetChild, childMapping);
      errorsAndExclusions.addAll(childErrors);
    }

    return errorsAndExclusions;
  }

  /**
   * Mirror of processOutgoing that starts from the target side and derives the source through the
   * mapping. Lookups use the target's side, by deploy path when uploading and by local path when
   * downloading. Processors are created with child-mapping following off, so only items owned by
   * the same mapping as their parent are walked.
   */
  public static ErrorsAndExclusions processIncoming(final FileObject target,
                                              final ExecutionContext context,
                                              final List<TransferOperation> result) throws FileSystemException {
    final Pair<DeploymentPathMapping, Boolean> mappingPair;
    if (context.isServerSideModification()) {
      mappingPair = context.getConfig().getNearestMappingDeploy2Local(target, false, context.getServer());
    }
    else {
      // server->local
      mappingPair = context.getConfig().getNearestMappingForLocal(target, false, true, false, context.getServer());
    }
    if (mappingPair.getFirst() == null && Boolean.TRUE == mappingPair.getSecond()) {
      return ErrorsAndExclusions.reportExcluded(target, context.isServerSideModification(), context);
    }
    final DeploymentPathMapping mapping = mappingPair.getFirst();
    if (mapping != null) {
      final FileObject source;
      if (context.isServerSideModification()) {
        source = getLocalFile(mapping.mapToLocalPath(target.getName(), context.getServer()));
      }
      else {
        source = context.findRemoteFile(mapping.mapToDeployPath(target, context.getServer()), true);
      }
      // false keeps the walk inside this mapping; children claimed by other mappings are skipped.
      return new DeploymentPathProcessor(context, result, false).processPath(source, target, mapping);
    }

    // no mapping for the target itself: process the mappings below it
    final Pair<List<DeploymentPathMapping>, Boolean> childMappings;
    if (context.isServerSideModification()) {
      childMappings = context.getConfig().getChildMappingsDeploy2Local(target, context.getServer());
    }
    else {
      childMappings = context.getConfig().getChildMappingsForLocal(target, true, false, context.getServer());
    }

    // Unlike processOutgoing, an excluded target with no nested mappings returns the exclusion at
    // once.
    if (childMappings.getFirst().isEmpty() && Boolean.TRUE == childMappings.getSecond()) {
      return ErrorsAndExclusions.reportExcluded(target, context.isServerSideModification(), context);
    }

    final ErrorsAndExclusions errorsAndExclusions = new ErrorsAndExclusions();
    for (DeploymentPathMapping childMapping : childMappings.getFirst()) {
      context.getProgressIndicator().checkCanceled();
      final FileObject sourceChild;
      final FileObject targetChild;
      if (context.isServerSideModification()) {
        // childMappings: localFolder -> deployFolder
        sourceChild = getLocalFile(childMapping.getLocalPath());
        targetChild = context.findRemoteFile(childMapping.getFullDeployPath(context.getServer()), true);
      }
      else {
        // childMappings: deployFolder(on server), localFolder
        sourceChild = context.findRemoteFile(childMapping.getFullDeployPath(context.getServer()), true);
        targetChild = getLocalFile(childMapping.getLocalPath());
      }
      final DeploymentPathProcessor processor = new DeploymentPathProcessor(context, result, false);
      final ErrorsAndExclusions childErrors = processor.processPath(sourceChild, targetChild, childMapping);
      errorsAndExclusions.addAll(childErrors);
    }
    return errorsAndExclusions;
  }

  /**
   * Walks one mapped source and target pair recursively, appending operations to the shared result
   * list and returning errors and exclusions. Its checker remembers file objects already seen so
   * that symlink loops are reported instead of recursed into.
   */
  private static final class DeploymentPathProcessor {
    private final ExecutionContext myContext;
    private final List<TransferOperation> myResult;
    /**
     * When false, a child whose nearest mapping is not the parent's mapping is skipped, leaving it
     * to the walk of its own mapping.
     */
    private final boolean myProcessChildMappings;
    private final DeploymentPathChecker myChecker = new DeploymentPathChecker();

    private DeploymentPathProcessor(final ExecutionContext context,
                                    final List<TransferOperation> result,
                                    final boolean processChildMappings) {
      myContext = context;
      myResult = result;
      myProcessChildMappings = processChildMappings;
    }

    @SuppressWarnings("JavadocReference")
    public ErrorsAndExclusions processPath(FileObject source,
                                           FileObject target,
                                           DeploymentPathMapping mapping) throws FileSystemException {
      // The checker is prepared before each walk so duplicate detection covers only this pair.
      myChecker.initProcessing();
      // Existence of the root target is asked once here; deeper levels pass a flag derived from
      // their parent instead of querying every target.
      final boolean targetExists = target.exists();
      return process(source, target, targetExists, mapping);
    }

    /**
     * Handles one source item: rejects unsupported names, exclusions and duplicates, then
     * dispatches on the source type. A missing source or a file goes to the DeploymentMode; any
     * other existing item gets an optional create-folder or permissions operation, then either one
     * rsync copy or a recursive walk of its children, and finally the delete-missing-items pass on
     * the target.
     */
    @SuppressWarnings("JavadocReference")
    private ErrorsAndExclusions process(FileObject source,
                                        FileObject target,
                                        boolean targetExists,
                                        DeploymentPathMapping mapping) throws FileSystemException {
      final String errorMessage = getErrorMessageForUnsupportedName(source.getName(), myContext.getServer());
      if (errorMessage != null) {
        return ErrorsAndExclusions.reportErrors(Collections.singletonList(errorMessage));
      }
      final FileObject excludedFile = getExcludedFile(myContext, source, target);
      if (excludedFile != null) {
        // For server-side modification the local file is the source, otherwise the target, so
        // identity with that object decides how the path is rendered.
        final boolean local = myContext.isServerSideModification() ? (excludedFile == source) : (excludedFile == target);
        return ErrorsAndExclusions.reportExcluded(excludedFile, local, myContext);
      }

      final ErrorsAndExclusions errorsAndExclusions = new ErrorsAndExclusions();
      // storeCheckAndReportDuplicatePath returns a non-empty result only for a repeat visit;
      // addAll then returns true and the walk stops here instead of recursing into a loop.
      if (errorsAndExclusions.addAll(storeCheckAndReportDuplicatePath(source))) {
        return errorsAndExclusions;
      }

      myContext.getProgressIndicator().checkCanceled();

      // Uploads show and test the local OS path; downloads use the server's presentable path.
      String sourcePath = myContext.isServerSideModification() ? getLocalPath(source) : myContext.getServer().getPresentablePath(source);
      myContext.getProgressIndicator().setText(WDBundle.message("collecting.files.0", sourcePath));

      // Name-based exclusions stop the item silently without recording it as excluded.
      if (myContext.getConfig().isExcludedByName(sourcePath)) {
        return errorsAndExclusions;
      }

      final DeploymentMode mode = myContext.getDeploymentMode();
      if (!source.exists()) {
        mode.sourceNotExist(target, myContext, myResult, true);
      }
      else if (source.getType() == FileType.FILE) {
        mode.sourceIsFile(source, target, myContext, myResult);
      }
      else {
        // The target type is passed lazily, so it is only computed when folder creation could
        // apply; permissions are only considered when no folder is created.
        final TransferOperation.CreateFolder createFolderOperation =
          createCreateTargetFolderOperationIfNeeded(target, () -> getType(target, targetExists), myContext);
        if (createFolderOperation != null) {
          myResult.add(createFolderOperation);
        }
        else {
          final TransferOperation.ChangePermissions changePermissionsOperation =
            createChangePermissionsOperationIfNeeded(target, () -> getType(target, targetExists), myContext);
          if (changePermissionsOperation != null) {
            myResult.add(changePermissionsOperation);
          }
        }

        // With rsync one copy operation covers the whole folder and its children are not walked;
        // delete-missing still runs below.
        if (myContext.getServer().isUseRsync()) {
          myResult.add(new TransferOperation.RsyncCopy(source, target));
        }
        else {
          // Existing items of another type, such as FILE_OR_FOLDER, get no children.
          FileObject[] sourceChildren = source.getType() == FileType.FOLDER ? getChildren(source) : NO_CHILDREN;
          for (FileObject sourceChild : sourceChildren) {
            // A child with a backslash in its name becomes an error and is skipped while its
            // siblings continue.
            String nameErrorMessage = getErrorMessageForUnsupportedName(sourceChild.getName(), myContext.getServer());
            if (nameErrorMessage != null) {
              errorsAndExclusions.addError(nameErrorMessage);
              continue;
            }
            final String sourceChildPath =
              myContext.isServerSideModification() ? getLocalPath(sourceChild) : myContext.getServer().getPresentablePath(sourceChild);
            if (myContext.getConfig().isExcludedByName(sourceChildPath)) {
              continue;
            }
            final Pair<DeploymentPathMapping, Boolean> childMappingPair;
            if (myContext.isServerSideModification()) {
              childMappingPair =
                myContext.getConfig().getNearestMappingForLocal(sourceChild, false, true, false, myContext.getServer());
            }
            else {
              childMappingPair = myContext.getConfig().getNearestMappingDeploy2Local(sourceChild, false, myContext.getServer());
            }
            // Unmapped children are recorded only when flagged as excluded; otherwise they are
            // dropped without a report.
            if (childMappingPair.getFirst() == null) {
              if (Boolean.TRUE == childMappingPair.getSecond()) {
                errorsAndExclusions.addExcludedPath(sourceChild, myContext.isServerSideModification(), myContext);
              }
              continue;
            }
            final DeploymentPathMapping childMapping = childMappingPair.getFirst();
            if (!myProcessChildMappings && childMapping != mapping) {
              // the original mapping potentially has child mappings to upload to another locations
              continue;
            }
            final FileObject targetChild;
            if (myContext.isServerSideModification()) {
              // The flag passed is false only when the child shares the parent's mapping and the
              // parent target is known not to exist.
              targetChild = myContext.findRemoteFile(childMapping.mapToDeployPath(sourceChild, myContext.getServer()),
                                                     childMapping != mapping || getType(target, targetExists) != FileType.IMAGINARY);
            }
            else {
              targetChild = childMapping.mapToLocalFile(sourceChild, myContext.getServer());
            }

            // we can eliminate creation and resolving of the children if they are excluded
            final FileObject excludedChildFile = getExcludedFile(myContext, sourceChild, targetChild);
            if (excludedChildFile != null) {
              final boolean local =
                myContext.isServerSideModification() ? (excludedChildFile == sourceChild) : (excludedChildFile == targetChild);
              errorsAndExclusions.addExcludedPath(excludedChildFile, local, myContext);
              continue;
            }
            // Non-fatal failures on one child are logged and turned into a "failed to process"
            // error so the siblings are still processed; fatal ones abort the whole walk.
            try {
              final ErrorsAndExclusions childErrorsAndExclusions =
                process(sourceChild, targetChild, getType(target, targetExists) != FileType.IMAGINARY, childMapping);
              // Only the child's excluded paths are merged into this level's result.
              errorsAndExclusions.addAllPaths(childErrorsAndExclusions);
            }
            catch (FileSystemException e) {
              if (PublishUtils.isFatal(e)) {
                throw e;
              }
              LOG.warn(e);
              errorsAndExclusions.myErrors.add(WDBundle.message("failed.to.process", sourceChildPath, PublishUtils.getMessage(e, false)));
            }
          }
        }
        // Runs after the children so that target items with no source counterpart can be scheduled
        // for removal.
        createDeleteMissingItemsOperations(target, targetExists, mapping, errorsAndExclusions, myResult, myContext);
      }

      return errorsAndExclusions;
    }

    /**
     * Returns an error result naming both paths when the checker has seen an equivalent object
     * already, otherwise an empty result.
     */
    private ErrorsAndExclusions storeCheckAndReportDuplicatePath(@NotNull FileObject source) {
      final FileObject previousObject = myChecker.getAlreadyProcessedFileObject(source);
      if (previousObject != null) {
        String errorMessage = WDBundle
          .message("skipping.duplicate.path.0.looks.like.a.recursive.symlink.to.1", source.getName().getPath(), previousObject.getName().getPath());
        LOG.warn(errorMessage);
        return ErrorsAndExclusions.reportErrors(Collections.singletonList(errorMessage));
      }
      return new ErrorsAndExclusions();
    }
  }

  /**
   * Schedules removal of target children that no longer have a source, if the deployment mode
   * allows it. Each child of a target known to be a folder is skipped when excluded by name,
   * excluded by its own mapping, or owned by a mapping other than the parent's. Its source
   * counterpart is then derived; only when that is missing, and not itself excluded, is anything
   * added. Folders are kept when any mapping nested under them has an existing destination; files
   * are handed to the mode.
   */
  public static void createDeleteMissingItemsOperations(final FileObject target,
                                                        boolean targetExists,
                                                        DeploymentPathMapping mapping,
                                                        ErrorsAndExclusions errorsAndExclusions,
                                                        List<TransferOperation> operations, ExecutionContext context)
    throws FileSystemException {
    DeploymentMode mode = context.getDeploymentMode();
    if (!mode.isDeleteMissingItemsPossible(context)) {
      return;
    }

    FileObject[] targetChildren = getType(target, targetExists) == FileType.FOLDER ? getChildren(target) : NO_CHILDREN;

    for (FileObject targetChild : targetChildren) {
      // The target is on the server when uploading, so its presentable path is checked; when
      // downloading the target is local.
      if (context.getConfig().isExcludedByName(context.isServerSideModification()
                                               ? context.getServer().getPresentablePath(targetChild)
                                               : getLocalPath(targetChild))) {
        continue;
      }

      if (context.isServerSideModification()) {
        final Pair<DeploymentPathMapping, Boolean> childMapping =
          context.getConfig().getNearestMappingDeploy2Local(targetChild, false, context.getServer());

        if (childMapping.getFirst() == null && childMapping.getSecond()) {
          // the item is excluded by the name or by it's parent path
          errorsAndExclusions.addExcludedPath(targetChild, false, context);
          continue;
        }
        else if (mapping != childMapping.getFirst()) {
          continue;
        }
      }
      else {
        final Pair<DeploymentPathMapping, Boolean> childMapping =
          context.getConfig().getNearestMappingForLocal(targetChild, false, true, false, context.getServer());

        if (childMapping.getFirst() == null && childMapping.getSecond()) {
          // the item is excluded by the name or by it's parent path
          errorsAndExclusions.addExcludedPath(targetChild, true, context);
          continue;
        }
        else if (mapping != childMapping.getFirst()) {
          continue;
        }
      }

      final FileObject sourceChild;
      if (context.isServerSideModification()) {
        sourceChild = mapping.mapToLocalFile(targetChild, context.getServer());
      }
      else {
        sourceChild = context.findRemoteFile(mapping.mapToDeployPath(targetChild, context.getServer()), getType(
          target, targetExists) != FileType.IMAGINARY);
      }
      // An existing source means the target child is still wanted, so nothing is scheduled for it.
      if (!sourceChild.exists()) {
        if (context.isServerSideModification()) {
          // verify there is no any more specific mapping for sourceChild
          final Pair<DeploymentPathMapping, Boolean> childMapping =
            context.getConfig().getNearestMappingForLocal(sourceChild, false, true, false, context.getServer());
          if (childMapping.getFirst() == null && childMapping.getSecond()) {
            errorsAndExclusions.addExcludedPath(sourceChild, true, context);
            continue;
          }
        }
        else {
          final Pair<DeploymentPathMapping, Boolean> childMapping =
            context.getConfig().getNearestMappingDeploy2Local(sourceChild, false, context.getServer());
          if (childMapping.getFirst() == null && childMapping.getSecond()) {
            errorsAndExclusions.addExcludedPath(sourceChild, false, context);
            continue;
          }
        }

        // Anything that is not a plain file is treated as a folder and may contain the destination
        // of another mapping.
        if (targetChild.getType() != FileType.FILE) {
          final Pair<List<DeploymentPathMapping>, Boolean> descendantMappings;
          if (context.isServerSideModification()) {
            // Descendant mappings are found on the target side: nested deploy paths when
            // uploading, nested local paths when downloading.
            descendantMappings = context.getConfig().getChildMappingsDeploy2Local(targetChild, context.getServer());
          }
          else {
            descendantMappings = context.getConfig().getChildMappingsForLocal(targetChild, true, false, context.getServer());
          }

          // One existing descendant destination is enough to keep the folder, since deleting it
          // would also remove content that another mapping owns.
          boolean canDelete = true;
          for (DeploymentPathMapping descendantMapping : descendantMappings.getFirst()) {
            final FileObject descendant;
            if (context.isServerSideModification()) {
              descendant = context.findRemoteFile(descendantMapping.getFullDeployPath(context.getServer()),
                                                  getType(target, targetExists) != FileType.IMAGINARY);
            }
            else {
              descendant = getLocalFile(descendantMapping.getLocalPath());
            }
            if (descendant != null && descendant.exists()) {
              canDelete = false;
              break;
            }
          }

          if (canDelete) {
            // With confirmation enabled the deletion waits for the user; otherwise a direct delete
            // is added, told whether the item is a folder.
            operations.add(
              context.getConfig().isConfirmBeforeDeletion() ? new TransferOperation.UserConfirmedDelete(
                targetChild, targetChild.getType()) : new TransferOperation.Delete(targetChild, targetChild.getType() == FileType.FOLDER, true));
          }
        }
        else {
          // Missing-source files go through the mode, with false marking this as the
          // delete-missing pass rather than a missing root.
          mode.sourceNotExist(targetChild, context, operations, false);
        }
      }
    }
  }

  /**
   * Converts an OS path to a file object through the connection manager's file system manager; on
   * failure the error is logged and null returned, so callers must check the result.
   */
  @Nullable
  public static FileObject getLocalFile(String localPath) {
    File file = new File(localPath);
    try {
      return RemoteConnectionManager.getInstance().getManager().toFileObject(file);
    }
    catch (FileSystemException e) {
      LOG.error(e);
      return null;
    }
  }

  /**
   * Returns the last path segment after normalising separators: "a/b/c.txt" gives "c.txt", a name
   * with no slash comes back whole, and a trailing slash gives an empty string.
   */
  public static String getFileName(WebServerConfig.RemotePath remotePath) {
    final String path = remotePath.path.replace(File.separatorChar, '/');
    final int lastSlash = path.lastIndexOf('/');
    return lastSlash != -1 ? path.substring(lastSlash + 1) : path;
  }

  /**
   * Returns the part of childPath below parentPath, or null when parentPath is empty or is not a
   * prefix. Comparison is by whole components, so "/var/www" is not a prefix of "/var/wwwroot".
   * Case-insensitive matching lowers copies only. Example: parent "/var/www", child
   * "/var/WWW/site/a.txt", insensitive, gives components ["", "var", "www"] as a prefix and
   * remainder "site/a.txt". Equal paths give "", which is not null.
   */
  @Nullable
  public static String getPathRemainder(String parentPath, String childPath, boolean caseSensitive) {
    if (StringUtil.isEmpty(parentPath)) return null;

    LOG.assertTrue(StringUtil.isNotEmpty(childPath));
    String parentPathIndependent = parentPath.replace(File.separatorChar, '/');
    String childPathIndependent = childPath.replace(File.separatorChar, '/');
    if (!caseSensitive) {
      parentPathIndependent = StringUtil.toLowerCase(parentPathIndependent);
      childPathIndependent = StringUtil.toLowerCase(childPathIndependent);
    }

    // String.split drops trailing empty strings, so "a/b/" and "a/b" yield the same components.
    final String[] parentComponents = parentPathIndependent.split("/");
    String[] childComponents = childPathIndependent.split("/");
    if (!ArrayUtil.startsWith(childComponents, parentComponents)) return null;

    // The remainder is cut from the original child path so its case is kept; lowering changes no
    // slashes, so the component counts still line up.
    childComponents = childPath.replace(File.separatorChar, '/').split("/");
    String[] remainder = new String[childComponents.length - parentComponents.length];
    System.arraycopy(childComponents, parentComponents.length, remainder, 0, remainder.length);
    return StringUtil.join(remainder, "/");
  }

  /**
   * Also true when both paths are equal, because the remainder is then "" rather than null.
   */
  public static boolean isAncestor(String ancestorPath, String path, boolean caseSensitive) {
    return getPathRemainder(ancestorPath, path, caseSensitive) != null;
  }

  public static String getParentPath(WebServerConfig.RemotePath path) {
    return getParentPath(path.path);
  }

  /**
   * The last separator is found in a normalised copy but the original is cut, keeping its
   * separators; each replaced character keeps its index. "a/b/c" gives "a/b", "/a" gives "", and
   * "name" with no separator comes back unchanged.
   */
  public static String getParentPath(String path) {
    final String pathIndependent = path.replace(File.separatorChar, '/');
    int lastSlash = pathIndependent.lastIndexOf('/');
    return lastSlash != -1 ? path.substring(0, lastSlash) : path;
  }

  public static String getLocalPath(FileObject file) {
    return getLocalPath(file.getName());
  }

  public static String getLocalPath(FileName filename) {
    String path = filename.getPath();
    if (SystemInfo.isWindows) {
      path = getLocalRootPath(filename.getRootURI()) + StringUtil.trimStart(path, "/");
    }

    return FileUtil.toSystemDependentName(path);
  }

  @ApiStatus.Internal
  @VisibleForTesting
  public static @NotNull String getLocalRootPath(@NotNull String rootUri) {
    String localRoot;
    if (rootUri.startsWith("file:////")) {  // Means UNC path
      localRoot = rootUri.substring("file://".length());
    }
    else {
      localRoot = rootUri.substring("file:///".length());
    }
    return localRoot;
  }

  @NlsSafe
  public static String join(@NlsSafe @NotNull String head, @NlsSafe @NotNull String tail) {
    return join(head, tail, '/');
  }

  /**
   * Joins two path parts with exactly one separator at the junction after rewriting both slash
   * kinds to the separator. Example: head "a\b\", tail "/c/" with '/' become "a/b/" and "/c/"; the
   * tail loses its trailing slash, then each side loses one separator at the junction, giving
   * "a/b/c". An empty tail returns head unchanged and unnormalised.
   */
  @NlsSafe
  public static String join(@NlsSafe @NotNull String head, @NlsSafe @NotNull String tail, char separator) {
    if (tail.isEmpty()) return head;

    head = head.replace('/', separator).replace('\\', separator);
    tail = tail.replace('/', separator).replace('\\', separator);

    // Only the tail's trailing separator is removed; a trailing separator on head only matters at
    // the junction.
    tail = StringUtil.trimEnd(tail, String.valueOf(separator));

    if (!head.isEmpty() && head.charAt(head.length() - 1) == separator) {
      head = head.substring(0, head.length() - 1);
    }
    if (!tail.isEmpty() && tail.charAt(0) == separator) {
      tail = tail.substring(1);
    }

    return head + separator + tail;
  }

  @NlsSafe
  public static String joinWebPath(@NlsSafe @NotNull String serverUrl, @NlsSafe String path) {
    if (!serverUrl.contains(":")) {
      serverUrl = "http://" + serverUrl;
    }
    return join(serverUrl, path);
  }

  /**
   * Lists children; on a file system error the cached state is refreshed before rethrowing, so a
   * later retry lists afresh. Any other throwable is logged and turned into an empty list, so that
   * folder simply contributes no children.
   */
  public static FileObject[] getChildren(FileObject file) throws FileSystemException {
    try {
      return file.getChildren();
    }
    catch (FileSystemException e) {
      file.refresh();
      throw e;
    }
    catch (Throwable t) {
      file.refresh();
      LOG.warn(t);
      return NO_CHILDREN;
    }
  }

  /**
   * Returns a create operation when the configuration creates empty directories or sets folder
   * permissions, with -1 meaning none, and the target is not already a folder. The type is only
   * computed when the first part holds.
   */
  @Nullable
  public static TransferOperation.CreateFolder createCreateTargetFolderOperationIfNeeded(@NotNull FileObject target,
                                                                                         @NotNull ThrowableComputable<FileType, ? extends FileSystemException> targetTypeComputable,
                                                                                         @NotNull ExecutionContext context)
    throws FileSystemException {
    if ((context.getConfig().isCreateEmptyDirectories() || context.getConfig().getFolderPermissions() != -1)
        && targetTypeComputable.compute() != FileType.FOLDER) {
      return new TransferOperation.CreateFolder(target);
    }
    else {
      return null;
    }
  }

  /**
   * Only uploads get a permissions change, only when folder permissions are configured, and only
   * for a target that is already a folder; process asks for it only when no create operation was
   * produced.
   */
  @Nullable
  public static TransferOperation.ChangePermissions createChangePermissionsOperationIfNeeded(@NotNull FileObject target,
                                                                                             @NotNull ThrowableComputable<FileType, ? extends FileSystemException> targetTypeComputable,
                                                                                             @NotNull ExecutionContext context)
    throws FileSystemException {
    if (context.isServerSideModification() &&
        context.getConfig().getFolderPermissions() != -1 &&
        targetTypeComputable.compute() == FileType.FOLDER) {
      return new TransferOperation.ChangePermissions(target);
    }
    return null;
  }

  /**
   * Returns an error message when the path contains backslash symbols, null otherwise.
   */
  @Nls
  @Nullable
  public static String getErrorMessageForUnsupportedName(@NotNull FileName fileName, @NotNull Mappable mappable) {
    if (fileName.getPath().contains("\\")) {
      String presentablePath;
      // Protocol-based servers show the raw path; other access types show it as a local path.
      if (mappable.getAccessType().isProtocolBased()) {
        presentablePath = fileName.getPath();
      }
      else {
        presentablePath = getLocalPath(fileName);
      }
      return WDBundle.message("path.0.is.not.supported.because.it.contains", presentablePath);
    }
    return null;
  }

  /**
   * Builds upload operations from local roots without listing the server: each root is mapped and
   * its local tree turned into speculative operations whose remote folders are created and
   * resolved at execution. Roots that cannot be resolved become errors; each root gets its own
   * duplicate checker, and the combined list is merged for rsync or parallel connections.
   */
  @NotNull
  public static TransferTask.ListBased.ResultWithErrors createSpeculativeUploadTransferOperations(@NotNull ExecutionContext context,
                                                                                                  @NotNull Collection<? extends VirtualFile> roots)
    throws FileSystemException {
    List<TransferOperation> operations = new ArrayList<>();
    ErrorsAndExclusions errorsAndExclusions = new ErrorsAndExclusions();
    for (VirtualFile root : roots) {
      FileObject source = DeploymentPathUtils.getLocalFile(root.getPath());
      if (source == null) {
        errorsAndExclusions.addError(WDBundle.message("error.message.failed.to.resolve.local.path.0", root.getPath()));
        continue;
      }
      DeploymentPathChecker checker = new DeploymentPathChecker();
      checker.initProcessing();
      createSpeculativeUploadTransferOperations(source, context, operations, errorsAndExclusions, null, checker);
    }
    operations = mergeIfNeeded(context, operations);
    return new TransferTask.ListBased.ResultWithErrors(operations, errorsAndExclusions);
  }

  /**
   * Combines operations for the server's transfer style. A single operation is returned as it
   * stands. With rsync every single copy is folded into one upload or one download operation by
   * whether its source is a local file, and the two merged operations are appended after all
   * others. With more than one connection, runs of asynchronous operations are grouped, so [A1,
   * A2, S, A3] becomes [P(A1, A2), S, P(A3)]. Otherwise the list is unchanged.
   */
  public static List<TransferOperation> mergeIfNeeded(final ExecutionContextBase context, List<TransferOperation> operations)
    throws FileSystemException {
    if (operations.size() == 1) {
      return operations;
    }
    final List<TransferOperation> mergedList = new ArrayList<>(operations.size());
    if (context.getServer().isUseRsync()) {
      final TransferOperation.RsyncMultiFileUploading copyMerged = new TransferOperation.RsyncMultiFileUploading();
      final TransferOperation.RsyncMultiFileDownloading copyMergedDownload = new TransferOperation.RsyncMultiFileDownloading();
      for (TransferOperation operation : operations) {
        if (operation instanceof TransferOperation.RsyncMultiFileDownloading
            || operation instanceof TransferOperation.RsyncMultiFileUploading) {
          mergedList.add(operation); // already multi file operation
        }
        else if (operation instanceof TransferOperation.RsyncCopy rsyncOperation) {
          if (rsyncOperation.mySource instanceof LocalFile) {
            // this is an upload
            if (rsyncOperation.myTargetName != null) {
              copyMerged.add(rsyncOperation.mySource, rsyncOperation.myTargetName);
            }
            else if (rsyncOperation.myTargetPath != null) {
              copyMerged.add(rsyncOperation.mySource, rsyncOperation.myTargetPath);
            }
            else {
              copyMerged.add(rsyncOperation.mySource, rsyncOperation.myTarget);
            }
          }
          else {
            // this is a download
            if (rsyncOperation.myTargetName != null) {
              copyMergedDownload.add(rsyncOperation.mySource, rsyncOperation.myTargetName);
            }
            else if (rsyncOperation.myTargetPath != null) {
              copyMergedDownload.add(rsyncOperation.mySource, rsyncOperation.myTargetPath.path);
            }
            else {
              copyMergedDownload.add(rsyncOperation.mySource, rsyncOperation.myTarget);
            }
          }
        }
        else {
          mergedList.add(operation);
        }
      }
      mergedList.add(copyMerged); // adding only one merged operation
      mergedList.add(copyMergedDownload); // adding only one merged download operation
      return mergedList;
    }
    else if (context.getServer().getNumberOfConnections() > 1) {
      // consecutive asynchronous operations are grouped into one parallel operation
      TransferOperation.ParallelFilesUpload parallelOperation = null;
      for (TransferOperation operation : operations) {
        if (operation instanceof TransferOperation.AsynchronousOperation) {
          if (parallelOperation == null) {
            // The group takes its parent source from the first operation in the run.
            parallelOperation = new TransferOperation.ParallelFilesUpload(((TransferOperation.AsynchronousOperation)operation).getParentSource());
          }
          parallelOperation.add(operation);
        }
        else {
          // A synchronous operation ends the current run, keeping the list's order around it.
          if (parallelOperation != null) {
            mergedList.add(parallelOperation);
            parallelOperation = null;
          }
          mergedList.add(operation);
        }
      }
      if (parallelOperation != null) {
        mergedList.add(parallelOperation);
      }
      return mergedList;
    }
    return operations;
  }

  /**
   * Recursive step for the local speculative upload. An unmapped item has each mapping below it
   * planned as a separate root with no parent operation. A mapped item is checked for duplicates,
   * its remote name is derived through the mapping, and operations are generated for it. Errors
   * and exclusions go into the shared accumulator rather than being returned.
   */
  private static void createSpeculativeUploadTransferOperations(@NotNull FileObject localSource,
                                                                @NotNull ExecutionContext context,
                                                                @NotNull List<TransferOperation> operations,
                                                                @NotNull ErrorsAndExclusions errorsAndExclusions,
                                                                @Nullable TransferOperation.SpeculativeCreateRemoteDirectoryAndResolveChildren parentOperation,
                                                                @NotNull DeploymentPathChecker checker) throws FileSystemException {
    String errorMessage = getErrorMessageForUnsupportedName(localSource.getName(), context.getServer());
    if (errorMessage != null) {
      errorsAndExclusions.addError(errorMessage);
      return;
    }

    final Pair<DeploymentPathMapping, Boolean> mappingPair =
      context.getConfig().getNearestMappingForLocal(localSource, false, true, false, context.getServer());
    if (mappingPair.getFirst() == null && Boolean.TRUE == mappingPair.getSecond()) {
      errorsAndExclusions.addExcludedPath(localSource, context.isServerSideModification(), context);
      return;
    }

    if (mappingPair.getFirst() == null) {
      final Pair<List<DeploymentPathMapping>, Boolean> childMappingsPair =
        context.getConfig().getChildMappingsForLocal(localSource, true, false, context.getServer());
      if (childMappingsPair.getFirst().isEmpty() && Boolean.TRUE == childMappingsPair.getSecond()) {
        errorsAndExclusions.addExcludedPath(localSource, context.isServerSideModification(), context);
        return;
      }
      // localSource has no mapping of its own, so process the mappings defined below it
      for (DeploymentPathMapping childMapping : childMappingsPair.getFirst()) {
        context.getProgressIndicator().checkCanceled();
        FileObject sourceChild = DeploymentPathUtils.getLocalFile(childMapping.getLocalPath());
        if (sourceChild != null) {
          DeploymentPathUtils
            .createSpeculativeUploadTransferOperations(sourceChild, context, operations, errorsAndExclusions, null, checker);
        }
      }
    }
    else {
      // The duplicate check runs only for mapped items, which are the ones that generate
      // operations and recurse.
      FileObject alreadyProcessedFileObject = checker.getAlreadyProcessedFileObject(localSource);
      if (alreadyProcessedFileObject != null) {
        // in case of recursion we don't want to skip generation of operations silently
        errorsAndExclusions.addError(WDBundle
                                       .message("skipping.duplicate.path.0.looks.like.a.recursive.symlink.to.1",
                                                localSource.getName().getPath(),
                                                alreadyProcessedFileObject.getName().getPath()));
        return;
      }
      DeploymentPathMapping mapping = mappingPair.getFirst();
      // Only the remote name is derived; no remote file is queried, which keeps the plan
      // speculative.
      FileName targetName = context.findRemoteFileName(mapping.mapToDeployPath(localSource, context.getServer()));

      generateSpeculativeTransferOperationsForUpload(localSource, context, operations, errorsAndExclusions, parentOperation, checker,
                                                     mapping, targetName);
    }
  }

  /**
   * Emits operations for one mapped local item. With rsync an existing item becomes one copy
   * operation and its children are not visited. A file becomes a speculative upload, a folder a
   * create-and-resolve operation followed by its children, each attached to the parent operation
   * when there is one and also added to the flat list. Nothing is emitted for missing items or
   * other types.
   */
  private static void generateSpeculativeTransferOperationsForUpload(@NotNull FileObject localSource,
                                                                     @NotNull ExecutionContext context,
                                                                     @NotNull List<TransferOperation> operations,
                                                                     @NotNull ErrorsAndExclusions errorsAndExclusions,
                                                                     @Nullable TransferOperation.SpeculativeCreateRemoteDirectoryAndResolveChildren parentOperation,
                                                                     @NotNull DeploymentPathChecker checker,
                                                                     DeploymentPathMapping mapping,
                                                                     FileName targetName) throws FileSystemException {
    final FileType localType = localSource.getType();
    if (localType != FileType.IMAGINARY && context.getServer().isUseRsync()) {
      // child nodes are walked by a single rsync call
      operations.add(new TransferOperation.RsyncCopy(localSource, targetName));
      return;
    }

    switch (localType) {
      case FILE -> {
        TransferOperation.SpeculativeFileUpload operation =
          new TransferOperation.SpeculativeFileUpload(localSource, targetName);
        if (parentOperation != null) {
          parentOperation.addChildOperation(operation);
        }
        operations.add(operation);
      }
      case FOLDER -> {
        // Children are listed directly, so a listing failure propagates to the caller instead of
        // yielding an empty folder.
        FileObject[] children = localSource.getChildren();
        // Empty folders are skipped unless empty directories are to be created.
        if (!context.getConfig().isCreateEmptyDirectories() && children.length == 0) {
          return;
        }
        TransferOperation.SpeculativeCreateRemoteDirectoryAndResolveChildren operation =
          new TransferOperation.SpeculativeCreateRemoteDirectoryAndResolveChildren(localSource,
                                                                                   targetName, mapping);
        if (parentOperation != null) {
          parentOperation.addChildOperation(operation);
        }
        // The folder's operation is added before its children, so the flat list is ordered parent
        // first.
        operations.add(operation);
        for (FileObject child : children) {
          DeploymentPathUtils.createSpeculativeUploadTransferOperations(child, context, operations,
                                                                        errorsAndExclusions, operation, checker);
        }
      }
      case IMAGINARY -> {
        // nothing to upload
      }
    }
  }

  /**
   * Plans speculative uploads for server-side roots: each root is refreshed first so its cached
   * state is current, gets its own duplicate checker, and is mapped back to its local source.
   * Unlike the local variant the resulting list is not merged.
   */
  @NotNull
  public static TransferTask.ListBased.ResultWithErrors createSpeculativeUploadTransferOperationsOnRemoteFiles(ExecutionContext context,
                                                                                                               Collection<FileObject> roots)
    throws FileSystemException {
    List<TransferOperation> operations = new ArrayList<>();
    ErrorsAndExclusions errorsAndExclusions = new ErrorsAndExclusions();
    for (final FileObject root : roots) {
      refreshRemoteFile(root, context);

      DeploymentPathChecker checker = new DeploymentPathChecker();
      checker.initProcessing();
      createSpeculativeUploadTransferOperationsOnRemoteFile(root, context, operations, errorsAndExclusions, checker);
    }
    return new TransferTask.ListBased.ResultWithErrors(operations, errorsAndExclusions);
  }

  /**
   * Maps a server path to its local counterpart and plans uploading that local content to the same
   * server name. Unsupported names and exclusions are recorded in the accumulator and stop
   * processing of this root.
   */
  private static void createSpeculativeUploadTransferOperationsOnRemoteFile(@NotNull FileObject root,
                                                                            @NotNull ExecutionContext context,
                                                                            @NotNull List<TransferOperation> operations,
                                                                            @NotNull ErrorsAndExclusions errorsAndExclusions,
                                                                            @NotNull DeploymentPathChecker checker)
    throws FileSystemException {
    final FileName targetName = root.getName();

    final String errorMessage = getErrorMessageForUnsupportedName(targetName, context.getServer());
    if (errorMessage != null) {
      errorsAndExclusions.addError(errorMessage);
      return;
    }

    final Pair<DeploymentPathMapping, Boolean> mappingPair =
      context.getConfig().getNearestMappingDeploy2Local(root, false, context.getServer());

    if (mappingPair.getFirst() == null && Boolean.TRUE == mappingPair.getSecond()) {
      errorsAndExclusions.addExcludedPath(root, context.isServerSideModification(), context);
      return;
    }

    if (mappingPair.getFirst() == null) {
      final Pair<List<DeploymentPathMapping>, Boolean> childMappingsPair =
        context.getConfig().getChildMappingsDeploy2Local(root, context.getServer());

      if (childMappingsPair.getFirst().isEmpty() && Boolean.TRUE == childMappingsPair.getSecond()) {
        errorsAndExclusions.addExcludedPath(root, context.isServerSideModification(), context);
        return;
      }

      // root has no mapping of its own, so process the mappings defined below it
      for (DeploymentPathMapping childMapping : childMappingsPair.getFirst()) {
        context.getProgressIndicator().checkCanceled();
        final FileObject sourceChild = DeploymentPathUtils.getLocalFile(childMapping.getLocalPath());
        if (sourceChild != null) {
          DeploymentPathUtils
            .createSpeculativeUploadTransferOperationsOnRemoteFile(sourceChild, context, operations, errorsAndExclusions, checker);
        }
      }
    }
    else {
      // mapping detected
      final DeploymentPathMapping mapping = mappingPair.getFirst();
      // The local source is derived from the mapping, while the upload target remains the root's
      // own name.
      String localPath = mapping.mapToLocalPath(root, context.getServer());
      final FileObject localSource = DeploymentPathUtils.getLocalFile(localPath);
      // A local path that cannot be turned into a file object becomes an error for this root only.
      if (localSource == null) {
        errorsAndExclusions.addError(WDBundle.message("error.message.failed.to.resolve.local.path.0", localPath));
        return;
      }

      FileObject alreadyProcessedFileObject = checker.getAlreadyProcessedFileObject(localSource);
      if (alreadyProcessedFileObject != null) {
        // in case of recursion we don't want to skip generation of operations silently
        errorsAndExclusions.addError(WDBundle
                                       .message("skipping.duplicate.path.0.looks.like.a.recursive.symlink.to.1",
                                                localSource.getName().getPath(),
                                                alreadyProcessedFileObject.getName().getPath()));
        return;
      }

      // No parent operation is given, so the root's operation stands alone in the list.
      generateSpeculativeTransferOperationsForUpload(localSource, context, operations, errorsAndExclusions, null, checker,
                                                     mapping, targetName);
    }
  }
}
