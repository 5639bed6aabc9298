/*
 * Builds a lazily expanded tree of a deployment server's remote files, read through Commons VFS,
 * for a browser UI. The public constructor makes the root node and a ServerTreeContext holding the
 * server, options and connection, and every child node is handed that same context. Expanding a
 * folder first resolves and caches the root FileObject through computeFile, which validates the
 * configuration, checks authentication and then connects. It then lists the folder through the
 * connection and wraps each entry that is not hidden, turning any failure into a single
 * ErrorTreeNode. createForSelection builds folder placeholders along a path without reading the
 * server, and invalidate on the root drops the cached file.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.util.Icons;
import com.jetbrains.plugins.webDeployment.CustomFileSystemException;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.UiConstants;

import java.awt.Color;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.vfs.FileNotFolderException;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerTreeNode extends SimpleNode {
  private static final Logger LOG = Logger.getInstance(ServerTreeNode.class.getName());

  /**
   * Separates the name from the size, timestamp and permissions columns that update appends.
   */
  private static final String SPACER = "    ";

  // shared elements
  @NotNull private final ServerTreeContext myTreeContext;

  // local elements
  @Nullable private FileObject myFile;
  /**
   * Null for the root and for nodes made from a path alone, so update shows only the name for
   * them.
   */
  @Nullable private final FileAttributes myAttrs;
  @NotNull private final WebServerConfig.RemotePath myPath;
  @NotNull private final FileType myFileType;
  private final boolean myIsLink;
  /**
   * Drives the mapped-background highlight in getNameAttributes.
   */
  private final boolean myIsUnderMapping;


  /**
   * Root constructor: the argument reaches SimpleNode only when it is a Project, but the context
   * keeps it either way for ensureAuthSpecified. myFile starts null, so the first getChildren call
   * connects.
   */
  public ServerTreeNode(@NotNull final Object projectOrComponent,
                        final WebServerConfig server,
                        @Nullable PublishConfig publishOptions,
                        final boolean foldersOnly,
                        final FileTransferConfig.Origin origin,
                        @NotNull final ServerTreeViewOptions viewOptions
  ) {
    super(projectOrComponent instanceof Project ? (Project) projectOrComponent : null);
    // only for the root
    LOG.assertTrue(server.needsTransfer());
    myTreeContext = new ServerTreeContext(foldersOnly, server, publishOptions, viewOptions, origin, projectOrComponent);
    myFile = null;
    myAttrs = null;
    myPath = server.getRootPath();
    myFileType = FileType.FOLDER;
    myIsLink = false;
    myIsUnderMapping = myTreeContext.isUnderMapping(myPath);
  }

  /**
   * Placeholder folder node built by createFakeChild from a path alone, with no FileObject and no
   * attributes.
   */
  private ServerTreeNode(final ServerTreeNode parent,
                         final WebServerConfig.RemotePath path,
                         final ServerTreeContext treeContext
  ) {
    super(parent);
    myTreeContext = treeContext;
    myFile = null;
    myAttrs = null;
    myPath = path;
    myFileType = FileType.FOLDER;
    myIsLink = false;
    // we need nodes only for folders - short-circuit with false here
    myIsUnderMapping = false;
  }

  /**
   * Node for an entry returned by a listing; its remote path comes from the file, and attributes
   * use accurate timestamps only when that option is ALWAYS.
   */
  private ServerTreeNode(final ServerTreeNode parent,
                         @NotNull final FileObject file,
                         final FileType fileType,
                         @NotNull final ServerTreeContext treeContext
  ) {
    super(parent);
    myTreeContext = treeContext;
    myPath = treeContext.myServer.getRemotePath(file);
    myFile = file;
    myFileType = fileType;
    myAttrs = FileAttributes.createFor(file,
                                       myTreeContext.myServer.getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() ==
                                       AdvancedOptionsConfig.AccurateTimestamps.ALWAYS);
    myIsLink = isSymbolicLink(file);
    myIsUnderMapping = treeContext.isUnderMapping(myPath);
  }

  // not thread-safe - just for sync use
  public static FileType getFileType(FileObject file) {
    // A failed type read becomes IMAGINARY, which getNameAttributes renders in the imaginary style
    // and getChildren treats as a leaf.
    try {
      return file.getType();
    }
    catch (FileSystemException e) {
      LOG.warn(e);
      return FileType.IMAGINARY;
    }
  }

  /**
   * The children of a remote folder, listed through the connection the provider gives. A failure comes back as one
   * exception carrying the message the tree shows for it.
   */
  public static FileObject[] getChildren(final FileObject folder, final WebServerConfig server,
                                         final ThrowableComputable<RemoteConnection, FileSystemException> connectionProvider)
    throws CustomFileSystemException {
    try {
      // The connection is taken from the provider each call and the listing runs inside
      // executeServerOperation.
      return connectionProvider.compute().executeServerOperation(new ThrowableComputable<FileObject[], FileSystemException>() {
        @Override
        public FileObject[] compute() throws FileSystemException {
          return DeploymentPathUtils.getChildren(folder);
        }
      }, null);
    }
    catch (FileNotFolderException e) {
      // A not-a-folder failure reports the configuration's own problem if validateSlow finds one;
      // otherwise, or on timeout, the generic message is used.
      String serverProblem = null;
      try {
        serverProblem = server.getFileTransferConfig().validateSlow(-1);
      }
      catch (TimeoutException e1) {
        LOG.error(e1);
      }
      throw new CustomFileSystemException(serverProblem != null ? serverProblem : WDBundle.message("error.getting.children"));
    }
    catch (FileSystemException e) {
      LOG.warn(e);
      // Any other VFS failure is logged and rethrown with its message capitalized.
      throw new CustomFileSystemException(StringUtil.capitalize(PublishUtils.getMessage(e, false)));
    }
  }

  @Override
  public SimpleNode[] getChildren() {
    // Only folders expand; files and IMAGINARY entries are leaves.
    if (myFileType != FileType.FOLDER) {
      return NO_CHILDREN;
    }

    FileObject file = myFile;

    // With no cached file this is the root (or an invalidated one), so the root is resolved first.
    if (file == null) {
      // create root file object (connect when needed)
      try {
        file = computeFile();
      }
      catch (FileSystemException e) {
        // Validation, authentication and connection failures show up as one error child, not an
        // exception.
        return new SimpleNode[]{new ErrorTreeNode(this, PublishUtils.getMessage(e, false))};
      }
      if (file == null) {
        return NO_CHILDREN;
      }
      // restore root file object after successful connection
      synchronized (this) {
        // Written under the node's lock, matching the synchronized invalidate that clears it.
        myFile = file;
      }
    }

    // at this point, file cannot be null.

    final FileObject folder = file;
    FileObject[] children;
    try {
      // A null connection yields an empty folder rather than an error.
      final RemoteConnection connection = myTreeContext.getConnection();
      if (connection == null) {
        return NO_CHILDREN;
      }
      children = connection.executeServerOperation(new ThrowableComputable<FileObject[], FileSystemException>() {
                                                     @Override
                                                     public FileObject[] compute() throws FileSystemException {
                                                       return DeploymentPathUtils.getChildren(folder);
                                                     }
                                                   },
                                                   null);
    }
    catch (FileNotFolderException e) {
      // Same message choice as the static getChildren, but returned as an error child instead of
      // thrown.
      String message = WDBundle.message("error.getting.children");
      String serverProblem = null;
      try {
        serverProblem = myTreeContext.myServer.getFileTransferConfig().validateSlow(-1);
      }
      catch (TimeoutException e1) {
        LOG.error(e1);
      }
      if (serverProblem != null) {
        message = serverProblem;
      }
      return new SimpleNode[]{new ErrorTreeNode(this, message)};
    }
    catch (FileSystemException e) {
      LOG.warn(e);
      return new SimpleNode[]{new ErrorTreeNode(this, StringUtil.capitalize(PublishUtils.getMessage(e, false)))};
    }
    if (children.length == 0) {
      return NO_CHILDREN;
    }
    final List<ServerTreeNode> result = new ArrayList<ServerTreeNode>();
    for (final FileObject child : children) {
      // For each visible entry the type is read through the open connection; in folders-only mode
      // an entry typed FILE or IMAGINARY is dropped, so a folder holding two files and one
      // subfolder yields one node.
      if (! myTreeContext.isHidden(child.getName())) {
        final RemoteConnection connection = myTreeContext.getOpenConnection();
        LOG.assertTrue(connection != null);
        connection.executeServerOperation(new Runnable() {
          public void run() {
            final FileType childType = getFileType(child);
            if (!(ServerTreeNode.this.myTreeContext.myFoldersOnly && childType != FileType.FOLDER)) {
              result.add(new ServerTreeNode(ServerTreeNode.this, child, childType, ServerTreeNode.this.myTreeContext));
            }
          }
        }, null);
      }
    }
    // A folder whose entries are all hidden or filtered returns an empty array here, not
    // NO_CHILDREN.
    return result.toArray(new SimpleNode[result.size()]);
  }

  @Nullable
  private FileObject computeFile()
    throws FileSystemException {  // not thread-safe - just for sync use
    // Order matters: configuration problems are reported before asking for credentials, and
    // credentials are ensured before connecting.
    String serverProblem = null;
    try {
      serverProblem = myTreeContext.myServer.getFileTransferConfig().validateSlow(-1);
    }
    catch (TimeoutException e) {
      LOG.error(e);
    }
    if (serverProblem != null) {
      throw new CustomFileSystemException(serverProblem);
    }
    // connect when needed
    if (!PublishUtils.ensureAuthSpecified(myTreeContext.myServer, myTreeContext.myProjectOrComponent)) {
      // Raised when authentication was not supplied, shown as a disconnected message.
      throw new CustomFileSystemException(StringUtil.capitalize(WDBundle.message("disconnected")));
    }
    try {
      // do not release this connection in the finally block, since it can be used outside
      RemoteConnection connection = myTreeContext.getConnection();
      // The connection stays with the context rather than being released here; a null connection
      // gives a null root, which getChildren treats as empty.
      return connection != null ? connection.resolveRoot() : null;
    }
    catch (FileSystemException e) {
      LOG.warn(e);
      // On an authentication failure the password is cleared unless it is stored, and the error is
      // rethrown for getChildren to display.
      if (PublishUtils.isAuthFail(e)) {
        PublishUtils.clearPasswordIfNotStored(myTreeContext.myServer);
      }
      throw e;
    }
  }

  @Nullable
  public FileObject getFileObject() {
    return myFile;
  }

  public SimpleTextAttributes getNameAttributes() {
    if (myFileType == FileType.IMAGINARY) {
      return UiConstants.NodeAttributes.IMAGINARY;
    }
    // Symlink colour overrides the base colour only when symlink highlighting is on; the
    // background is set only for mapped paths with mapping highlighting on.
    Color fgColor = myTreeContext.myViewOptions.isHighlightSymlinks() && isSymlink() ? UiConstants.NodeAttributes.SYMLINK_FOREGROUND : getColor();
    Color bgColor = myTreeContext.myViewOptions.isHighlightMappings() && myIsUnderMapping ? UiConstants.NodeAttributes.MAPPED_BACKGROUND : null;
    return new SimpleTextAttributes(bgColor, fgColor, null, SimpleTextAttributes.STYLE_PLAIN);
  }

  @Override
  protected void update(final PresentationData presentation) {
    // Root title: protocol-based access shows name and host, adding the root folder unless forced
    // to the root or using the default one, so name "S", host "h" and root folder "/www" give "S
    // (h/www)"; other access shows the mounted folder.
    if (isRoot()) {
      WebServerConfig server = myTreeContext.myServer;
      String title;
      if (server.getFileTransferConfig().getAccessType().isProtocolBased()) {
        if (myTreeContext.myOrigin == FileTransferConfig.Origin.ForceRoot || server.isDefaultRootFolder()) {
          title = MessageFormat.format("{0} ({1})", server.getName(), server.getFileTransferConfig().getHost());
        }
        else {
          title = MessageFormat.format("{0} ({1}{2})", server.getName(), server.getFileTransferConfig().getHost(), server.getFileTransferConfig().getRootFolder());
        }
      }
      else {
        title = MessageFormat.format("{0} ({1})", server.getName(), server.getFileTransferConfig().getMountedFolder());
      }
      presentation.addText(title, getNameAttributes());
      presentation.setIcons(server.getFileTransferConfig().getIcon());
    }
    else {
      if (myFileType == FileType.FOLDER) {
        presentation.setOpenIcon(Icons.DIRECTORY_OPEN_ICON);
        presentation.setClosedIcon(Icons.DIRECTORY_CLOSED_ICON);
      }
      else {
        presentation.setIcons(FileTypeManager.getInstance().getFileTypeByFileName(getFileName()).getIcon());
      }

      presentation.addText(getFileName(), getNameAttributes());
      if (myAttrs != null && myAttrs.getErrorMessage() == null) {
        // Extra columns alternate styles: with size, timestamp and permissions all shown on a
        // file, size is alternative, timestamp plain and permissions alternative again.
        boolean alternative = true;
        if (! isDirectory() && myTreeContext.myViewOptions.isShowSize()) {
          presentation.addText(SPACER + myAttrs.getFormattedSize(), UiConstants.NodeAttributes.ALTERNATIVE);
          alternative = !alternative;
        }

        if (!isDirectory() && myTreeContext.myViewOptions.isShowTimestamp()) {
          presentation.addText(SPACER + myAttrs.getFormattedLastModified(), alternative ? UiConstants.NodeAttributes.ALTERNATIVE : getPlainAttributes());
          alternative = !alternative;
        }

        if (myTreeContext.myViewOptions.isShowPermissions()) {
          final String s = myAttrs.getPermissionsString(myTreeContext.myViewOptions.isShowPermissionsAsNumber());
          // An empty permissions string adds no column.
          if (s.length() > 0) {
            presentation.addText(SPACER + s, alternative ? UiConstants.NodeAttributes.ALTERNATIVE : getPlainAttributes());
          }
        }
      }
    }
  }

  public boolean isDirectory() {
    return myFileType == FileType.FOLDER;
  }

  public boolean isRoot() {
    // Root status is decided by path, not by tree position.
    return myPath.equals(myTreeContext.myServer.getRootPath());
  }

  private boolean isSymlink() {
    return myIsLink;
  }

  @NotNull
  public WebServerConfig.RemotePath getPath() {
    return myPath;
  }

  private ServerTreeNode createFakeChild(final String name) {
    // Protocol-based servers join with '/', local ones with the platform separator.
    String chidPath = DeploymentPathUtils.join(myPath.path, name, myTreeContext.myServer.getFileTransferConfig().getAccessType().isProtocolBased() ? '/' : File.separatorChar);
    return new ServerTreeNode(this, new WebServerConfig.RemotePath(chidPath), myTreeContext);
  }

  /**
   * Nodes compare equal by remote path alone.
   */
  public Object[] getEqualityObjects() {
    return new Object[]{myPath};
  }

  @NotNull
  public String getFileName() {
    // Nodes without a FileObject, such as the root and placeholders, are named "/".
    final String s = myFile != null ? myFile.getName().getBaseName() : "/";
    return s;
  }

  private static boolean isSymbolicLink(FileObject file) {
    try {
      return file.isSymbolicLink();
    }
    catch (FileSystemException e) {
      return false;
    }
  }

  @Nullable
  public ServerTreeNode createForSelection(final WebServerConfig.RemotePath path) {
    if (StringUtil.isEmpty(path.path)) {
      return this;
    }

    // Protocol-based servers use the server's case-sensitivity setting, and local access uses the
    // local file system's.
    final boolean caseSensitive = myTreeContext.myServer.getFileTransferConfig().getAccessType().isProtocolBased() ?
                                  myTreeContext.myServer.isCaseSensitive() : SystemInfo.isFileSystemCaseSensitive;
    String remainder = DeploymentPathUtils.getPathRemainder(myPath.path, path.path, caseSensitive);
    if (remainder == null) {
      // No remainder: this node is still returned when the reversed call finds one, otherwise
      // null.
      return DeploymentPathUtils.getPathRemainder(path.path, myPath.path, caseSensitive) != null ? this : null;
    }
    else {
      if (remainder.length() == 0) {
        return this;
      }
      if (remainder.startsWith("/")) {
        remainder = remainder.substring(1, remainder.length());
      }
      ServerTreeNode result = this;
      final String[] components = FileUtil.toSystemIndependentName(remainder).split("/");
      for (String component : components) {
        result = result.createFakeChild(component);
      }
      return result;
    }
  }

  /**
   * Delegates to the shared context, so it affects every node of this tree.
   */
  public void releaseConnection() {
    myTreeContext.releaseConnection();
  }

  @Nullable
  public RemoteConnection getOpenRemoteConnection() {
    // Gives the context's current connection, which may be null.
    return myTreeContext.getOpenConnection();
  }

  public synchronized void invalidate() {
    // Only the root may be invalidated; clearing myFile makes the next getChildren revalidate and
    // reconnect.
    LOG.assertTrue(getParent() == null);
    myFile = null;
  }

  @Override
  protected void postprocess(final PresentationData data) {
    super.postprocess(data);
    // Elements marked as cut get the cut colour, unless a foreground was already forced.
    if (CopyPasteManager.getInstance().isCutElement(this)) {
      final Color fgColor = CopyPasteManager.CUT_COLOR;
      if (data.getForcedTextForeground() == null) {
        data.setForcedTextForeground(fgColor);
      }
    }
  }
}
