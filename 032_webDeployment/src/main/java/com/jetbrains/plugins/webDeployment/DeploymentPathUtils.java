/*
 * Plans deployment transfer operations between local files and a remote server, using Commons VFS
 * file objects, and provides path string helpers. processOutgoing and processIncoming find the
 * mapping that covers the starting file, or each mapping nested below it, and resolve the
 * counterpart on the other side. They then call the recursive process, which appends Copy,
 * CreateFolder, ChangePermissions and Delete operations to the caller's list and returns error
 * messages. The context's server-side-modification flag sets the direction: when it is set, the
 * source is local and the target remote, otherwise the reverse. refreshRemoteFile refreshes cached
 * VFS state after changes and records the affected roots in the context.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeploymentPathUtils {
  private static final Logger LOG = Logger.getInstance(DeploymentPathUtils.class.getName());
  private static final FileObject[] NO_CHILDREN = new FileObject[0];

  /**
   * Walks source recursively against target, adding operations to result. With
   * processChildMappings false, it only descends into children covered by the same mapping as
   * their parent.
   */
  private static Collection<String> process(final ExecutionContext context,
                                    final FileObject source,
                                    final FileObject target,
                                    final DeploymentPathMapping mapping,
                                    final List<TransferOperation> result,
                                    final boolean processChildMappings,
                                    final Set<String> processed)
    throws FileSystemException
  {
    // The processed set is keyed by the source path, so each source is handled at most once per
    // walk; a repeat is logged and yields no operations.
    if (!processed.add(source.getName().getPath())) {
      LOG.warn("Skipping duplicate path: " + source.getName().getPath());
      return Collections.emptyList();
    }

    context.getProgressIndicator().checkCanceled();

    // Source paths are shown and tested for exclusion in their own form: local paths when
    // uploading, server presentable paths when downloading.
    final String sourcePath = context.isServerSideModification() ? getLocalPath(source) : context.getServer().getPresentablePath(source);
    context.getProgressIndicator().setText(WDBundle.message("collecting.files.0", sourcePath));

    if (context.getConfig().isExcluded(sourcePath))
      return Collections.emptyList();

    final Collection<String> errors = new ArrayList<String>();

    // A missing source leads to deleting the target only when delete-missing is enabled and the
    // target exists; otherwise nothing is scheduled.
    if (!source.exists()) {
      if (context.getConfig().isDeleteMissingItems() && target.exists()) {
        result.add(new TransferOperation.Delete(target, target.getType() == FileType.FOLDER));
      }
    }
    else if (source.getType() == FileType.FILE) {
      result.add(new TransferOperation.Copy(source, target));
    }
    else {
      // For a non-file source, a folder is created when empty folders are wanted or folder
      // permissions differ from -1, and the target is not already a folder. On upload into an
      // existing folder with permissions set, only the permissions are changed.
      if (((context.getConfig().isCreateEmptyDirectories() || context.getConfig().getFolderPermissions() != -1)
          && target.getType() != FileType.FOLDER)) {
        result.add(new TransferOperation.CreateFolder(target));
      }
      else if (context.isServerSideModification() && target.getType() == FileType.FOLDER && context.getConfig().getFolderPermissions() != -1) {
        result.add(new TransferOperation.ChangePermissions(target));
      }
      // Only folders are listed, so any other source type has no children.
      final FileObject[] sourceChildren = source.getType() == FileType.FOLDER ? getChildren(source) : NO_CHILDREN;
      for (FileObject sourceChild : sourceChildren) {
        final String sourceChildPath = context.isServerSideModification() ? getLocalPath(sourceChild) : context.getServer().getPresentablePath(sourceChild);
        if (context.getConfig().isExcluded(sourceChildPath)) {
          continue;
        }
        // Each child gets its own nearest mapping, so a child covered by a more specific mapping
        // is mapped by that one rather than by the parent's.
        final DeploymentPathMapping childMapping;
        if (context.isServerSideModification()) {
          childMapping = context.getConfig().getNearestMappingForLocal(sourceChild, false, true, false, context.getServer());
        }
        else {
          childMapping = context.getConfig().getNearestMappingDeploy2Local(sourceChild,/* leaf = */ false, context.getServer());
        }
        // Example: in an incoming walk (false), a child whose nearest mapping differs from the
        // parent's is skipped here and left to that mapping's own walk.
        final boolean splitToChildren = processChildMappings || childMapping == mapping;
        if (!splitToChildren) continue;
        // The assertion message includes the whole serialized publish config to help diagnose a
        // child left without a mapping.
        LOG.assertTrue(childMapping != null,
            "No mapping for child path '" + sourceChildPath + "', but exists for parent path '" + sourcePath + ", publish config: " +
            new XMLOutputter(Format.getPrettyFormat()).outputString(XmlSerializer.serialize(context.getConfig().getState())));

        final FileObject targetChild;

        // The remote child is looked up with the flag true when it belongs to another mapping or
        // when the parent target exists.
        if (context.isServerSideModification())
          targetChild =
            context.findRemoteFile(childMapping.mapToDeployPath(sourceChild, context.getServer()), childMapping != mapping || target.exists());
        else {
          targetChild = childMapping.mapToLocalFile(sourceChild, context.getServer());
        }

        try {
          process(context, sourceChild, targetChild, childMapping, result, processChildMappings, processed);
        }
        catch (FileSystemException e) {
          // A fatal error, or any error when stop-on-first-error is set, aborts the whole walk.
          // Other child failures are logged and recorded as messages while the sibling children
          // continue.
          if (PublishUtils.isFatal(e) || context.getConfig().isStopOnFirstError())
            throw e;
          LOG.warn(e);
          errors.add(WDBundle.message("failed.to.process", sourceChildPath, PublishUtils.getMessage(e, false)));
        }
      }
      // Second pass over the target's children, deleting those whose source counterpart is
      // missing. Only children that resolve to this same mapping on the target side are
      // considered, so content owned by other mappings is left alone.
      if (context.getConfig().isDeleteMissingItems()) {
        final FileObject[] targetChildren = target.getType() == FileType.FOLDER ? getChildren(target) : NO_CHILDREN;
        for (FileObject targetChild : targetChildren) {
          // Exclusion is tested on the target-side form of the path, the opposite of the source
          // checks above.
          if (context.getConfig().isExcluded(context.isServerSideModification() ? context.getServer().getPresentablePath(targetChild) : getLocalPath(targetChild))) {
            continue;
          }
          if (context.isServerSideModification()) {
            if (mapping != context.getConfig()
              .getNearestMappingDeploy2Local(targetChild,/* leaf = */ false, context.getServer())) {
              continue;
            }
          }
          else {
            if (mapping != context.getConfig()
              .getNearestMappingForLocal(targetChild, false, true, false, context.getServer())) {
              continue;
            }
          }
          final FileObject sourceChild;
          if (context.isServerSideModification()) {
            // The source counterpart is found by mapping the target child back through the same
            // mapping.
            sourceChild = mapping.mapToLocalFile(targetChild, context.getServer());
          }
          else {
            sourceChild = context.findRemoteFile(mapping.mapToDeployPath(targetChild, context.getServer()), target.exists());
          }
          if (!sourceChild.exists()) {
            // any file will be deleted
            if (targetChild.getType() == FileType.FILE) {
              result.add(new TransferOperation.Delete(targetChild, targetChild.getType() == FileType.FOLDER));
              continue;
            }

            final Collection<DeploymentPathMapping> descendentMappings;
            if (context.isServerSideModification()) {
              descendentMappings = context.getConfig().getChildMappingsDeploy2Local(targetChild, context.getServer());
            }
            else {
              descendentMappings = context.getConfig().getChildMappingsForLocal(targetChild, true, false, context.getServer());
            }
            // A folder is kept if any mapping nested under it resolves to an existing item on the
            // target side, because deleting the folder would remove that mapped content too.
            boolean canDelete = true;
            for (DeploymentPathMapping descendentMapping : descendentMappings) {
              final FileObject descendent;
              if (context.isServerSideModification()) {
                descendent = context.findRemoteFile(descendentMapping.getFullDeployPath(context.getServer()), target.exists());
              }
              else {
                descendent = getLocalFile(descendentMapping.getLocalPath());
              }
              if (descendent.exists()) {
                canDelete = false;
                break;
              }
            }
            if (!canDelete)
              continue;
            result.add(new TransferOperation.Delete(targetChild, targetChild.getType() == FileType.FOLDER));
          }
        }
      }
    }
    // Holds only the errors collected from this level's direct children.
    return errors;
  }

  /**
   * Refreshes the file itself as well as its ancestors.
   */
  public static void refreshRemoteFile(FileObject file, ExecutionContextBase context) throws FileSystemException {
    refreshRemoteFile(file, context, true);
  }

  /**
   * With the filesystem cache disabled, the file is only recorded as an affected root. Otherwise
   * the parent is refreshed, and the file too when asked; while the refreshed item no longer
   * exists, the walk moves up a level without refreshing that item again. Example: /a/b/c gone
   * along with /a/b refreshes /a/b, c, /a and /, then records /, /a and /a/b. A file without a
   * parent refreshes and records itself.
   */
  private static void refreshRemoteFile(FileObject file, ExecutionContextBase context, boolean refreshFile) throws FileSystemException {
    if (PublishUtils.DISABLE_FILESYSTEM_CACHE) {
      context.addAffectedRoot(file.getName(), true);
    }
    else {
      final FileObject parent = file.getParent();
      if (parent != null) {
        parent.refresh();
        // have to refresh both parent and existing file itself as belt and suspenders
        if (refreshFile) {
          file.refresh();
        }
        if (!file.exists()) {
          // file is gone, refresh further up the tree
          refreshRemoteFile(parent, context, false);
        }
        context.addAffectedRoot(parent.getName(), true);
      }
      else {
        file.refresh();
        context.addAffectedRoot(file.getName(), true);
      }
    }
  }

  /**
   * When a mapping covers source, the whole source is walked under it, including nested mappings.
   * Otherwise source sits above the mappings, and each mapping nested below it is walked from its
   * own root. The mapping is looked up on the source side: local when uploading, deploy side when
   * downloading.
   */
  public static Collection<String> processOutgoing(final FileObject source,
                             final List<TransferOperation> result,
                             final ExecutionContext context)
    throws FileSystemException
  {
    final DeploymentPathMapping mapping;
    if (context.isServerSideModification())
      mapping = context.getConfig().getNearestMappingForLocal(source, false, true, false, context.getServer());
    else
      mapping = context.getConfig().getNearestMappingDeploy2Local(source,/* leaf = */ false, context.getServer());
    if (mapping != null) {
      final FileObject target;
      if (context.isServerSideModification()) {
        target = context.findRemoteFile(mapping.mapToDeployPath(source, context.getServer()), true);
      }
      else {
        target = getLocalFile(mapping.mapToLocalPath(source.getName(), context.getServer()));
      }
      final Set<String> processed = new HashSet<String>();
      return process(context, source, target, mapping, result, true, processed);
    }

    final Collection<DeploymentPathMapping> childMappings;
    if (context.isServerSideModification())
      childMappings = context.getConfig().getChildMappingsForLocal(source, true, false, context.getServer());
    else
      childMappings = context.getConfig().getChildMappingsDeploy2Local(source, context.getServer());

    final Collection<String> errors = new ArrayList<String>();
    for (DeploymentPathMapping childMapping : childMappings) {
      context.getProgressIndicator().checkCanceled();
      final FileObject sourceChild;
      final FileObject targetChild;
      if (context.isServerSideModification()) {
        sourceChild = getLocalFile(childMapping.getLocalPath());
        targetChild = context.findRemoteFile(childMapping.getFullDeployPath(context.getServer()), true);
      }
      else {
        sourceChild = context.findRemoteFile(childMapping.getFullDeployPath(context.getServer()), true);
        targetChild = getLocalFile(childMapping.getLocalPath());
      }
      // A fresh processed set per child mapping means duplicates are only detected within one
      // mapping's walk.
      final Set<String> processed = new HashSet<String>();
      errors.addAll(process(context, sourceChild, targetChild, childMapping, result, true, processed));
    }

    return errors;
  }

  /**
   * Mirror of processOutgoing that starts from the target: the mapping is looked up on the target
   * side and the source is derived from it. It passes false to process, so each walk stays inside
   * a single mapping.
   */
  public static Collection<String> processIncoming(FileObject target, ExecutionContext context, List<TransferOperation> result) throws FileSystemException {
    final DeploymentPathMapping mapping;
    if (context.isServerSideModification())
      mapping = context.getConfig().getNearestMappingDeploy2Local(target, false, context.getServer());
    else
      mapping = context.getConfig().getNearestMappingForLocal(target,/* leaf = */ false, true, false, context.getServer());
    if (mapping != null) {
      final FileObject source;
      if (context.isServerSideModification()) {
        source = getLocalFile(mapping.mapToLocalPath(target.getName(), context.getServer()));
      }
      else {
        source = context.findRemoteFile(mapping.mapToDeployPath(target, context.getServer()), true);
      }
      final Set<String> processed = new HashSet<String>();
      return process(context, source, target, mapping, result, false, processed);
    }

    final Collection<DeploymentPathMapping> childMappings;
    if (context.isServerSideModification())
      childMappings = context.getConfig().getChildMappingsDeploy2Local(target, context.getServer());
    else
      childMappings = context.getConfig().getChildMappingsForLocal(target,/* parentExists = */ true, false, context.getServer());

    final Collection<String> errors = new ArrayList<String>();
    for (DeploymentPathMapping childMapping : childMappings) {
      context.getProgressIndicator().checkCanceled();
      final FileObject sourceChild;
      final FileObject targetChild;
      if (context.isServerSideModification()) {
        sourceChild = getLocalFile(childMapping.getLocalPath());
        targetChild = context.findRemoteFile(childMapping.getFullDeployPath(context.getServer()), true);
      }
      else {
        sourceChild = context.findRemoteFile(childMapping.getFullDeployPath(context.getServer()), true);
        targetChild = getLocalFile(childMapping.getLocalPath());
      }
      final Set<String> processed = new HashSet<String>();
      errors.addAll(process(context, sourceChild, targetChild, childMapping, result, false, processed));
    }

    return errors;
  }

  /**
   * Converts a local path through the shared VFS manager; on a FileSystemException it logs an
   * error and returns null.
   */
  @Nullable
  public static FileObject getLocalFile(String localPath) {
    final File file = new File(localPath);
    try {
      return PublishUtils.getManager().toFileObject(file);
    }
    catch (FileSystemException e) {
      LOG.error(e);
      return null;
    }
  }

  /**
   * Returns the last path segment after turning the platform separator into '/', e.g.
   * "/var/www/index.html" gives "index.html"; a path without a slash is returned whole.
   */
  public static String getFileName(WebServerConfig.RemotePath remotePath) {
    final String path = remotePath.path.replace(File.separatorChar, '/');
    final int index = path.lastIndexOf('/');
    return index != -1 ? path.substring(index + 1) : path;
  }

  /**
   * Returns the part of childPath below parentPath, or null when parentPath is empty or childPath
   * is not under it. Paths are compared by whole components, optionally ignoring case, but the
   * remainder keeps the child's own casing. Example: parent "/srv/www" and child
   * "/srv/WWW/css/a.css", case-insensitive, give "css/a.css", while "/srv/ww" is not a prefix;
   * equal paths give "".
   */
  @Nullable
  public static String getPathRemainder(String parentPath, String childPath, boolean caseSensitive) {
    if (StringUtil.isEmpty(parentPath))
      return null;
    LOG.assertTrue(StringUtil.isNotEmpty(childPath));

    String parentPathIndependent = parentPath.replace(File.separatorChar, '/');
    String childPathIndependent = childPath.replace(File.separatorChar, '/');
    if (!caseSensitive) {
      parentPathIndependent = parentPathIndependent.toLowerCase();
      childPathIndependent = childPathIndependent.toLowerCase();
    }
    final String[] parentComponents = parentPathIndependent.split("/");
    String[] childComponents = childPathIndependent.split("/");
    if (!ArrayUtil.startsWith(childComponents, parentComponents)) {
      return null;
    }

    // The child is split again without lowercasing so the remainder keeps its original case; the
    // component count matches the compared split.
    childComponents = childPath.replace(File.separatorChar, '/').split("/");
    final String[] remainder = new String[childComponents.length - parentComponents.length];
    System.arraycopy(childComponents, parentComponents.length, remainder, 0, remainder.length);

    return StringUtil.join(remainder, "/");
  }

  /**
   * True for equal paths as well, since the remainder is then "" rather than null.
   */
  public static boolean isAncestor(String ancestorPath, String path, boolean caseSensitive) {
    return getPathRemainder(ancestorPath, path, caseSensitive) != null;
  }

  public static String getParentPath(WebServerConfig.RemotePath path) {
    return getParentPath(path.path);
  }

  /**
   * The last separator is located on a normalized copy and cut from the original string, whose
   * length is the same. Example: "a/b/c" gives "a/b", "/a" gives "", and "abc" comes back
   * unchanged.
   */
  public static String getParentPath(String path) {
    final String pathIndependent = path.replace(File.separatorChar, '/');
    final int index = pathIndependent.lastIndexOf('/');
    return index != -1 ? path.substring(0, index) : path;
  }

  public static String getLocalPath(FileObject file) {
    return getLocalPath(file.getName());
  }

  public static String getLocalPath(FileName filename) {
    String path = filename.getPath();
    if (SystemInfo.isWindows) {
      path = StringUtil.trimStart(filename.getRootURI(), "file:///") + StringUtil.trimStart(path, "/");
    }
    return FileUtil.toSystemDependentName(path);
  }

  public static String join(@NotNull String head, @NotNull String tail) {
    return join(head, tail, '/');
  }

  public static String join(@NotNull String head, @NotNull String tail, char separator) {
    if (tail.length() == 0) {
      return head;
    }
    head = head.replace('/', separator).replace('\\', separator);
    tail = tail.replace('/', separator).replace('\\', separator);
    tail = StringUtil.trimEnd(tail, String.valueOf(separator));

    if (head.length() > 0 && head.charAt(head.length() - 1) == separator) {
      head = head.substring(0, head.length() - 1);
    }
    if (tail.length() > 0 && tail.charAt(0) == separator) {
      tail = tail.substring(1, tail.length());
    }
    return head + separator + tail;
  }

  public static String joinWebPath(@NotNull String serverUrl, @NotNull String path) {
    if (!serverUrl.contains(":")) {
      // wrong but acceptable server url without protocol
      serverUrl = "http://" + serverUrl;
    }
    return join(serverUrl, path);
  }

  /**
   * On a FileSystemException the file is refreshed and the error rethrown. Any other failure is
   * refreshed, logged and treated as having no children.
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
}
