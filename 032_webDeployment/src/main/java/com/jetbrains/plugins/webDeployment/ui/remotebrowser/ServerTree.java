/*
 * Shows a remote server's items as a Swing tree, answers IDE data requests about the current
 * selection, and lets the user drag items onto another node of the same tree to move them. getData
 * answers some keys from the tree alone: the selected nodes, their remote file objects, the tree
 * and the open connection. Other keys turn the selected remote items into local files through the
 * project's deployment path mappings, and these return null until a project and a server are both
 * set. Drag support is registered in the constructor. The source hands the remote paths of the
 * selected nodes to the target, which checks them and then asks RemoteMoveProvider to paste them
 * onto the node under the pointer.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.intellij.ide.CopyPasteSupport;
import com.intellij.ide.FileEditorProvider;
import com.intellij.ide.SelectInContext;
import com.intellij.ide.dnd.DnDAction;
import com.intellij.ide.dnd.DnDDragStartBean;
import com.intellij.ide.dnd.DnDEvent;
import com.intellij.ide.dnd.DnDManager;
import com.intellij.ide.dnd.DnDSource;
import com.intellij.ide.dnd.DnDTarget;
import com.intellij.ide.dnd.aware.DnDAwareTree;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.jetbrains.plugins.webDeployment.DistinctRootsCollections;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.MoveCopyPasteSupport;
import com.jetbrains.plugins.webDeployment.actions.RemoteMoveProvider;
import com.jetbrains.plugins.webDeployment.actions.WebDeploymentDataKeys;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.Image;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs.FileObject;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerTree extends DnDAwareTree implements DataProvider {
  /**
   * Created once per tree, so the cut and paste providers that getData returns always come from
   * the same support object.
   */
  private final CopyPasteSupport myCopyPasteSupport = new MoveCopyPasteSupport();

  @Nullable private final Project myProject;
  /**
   * Not final because setServer can swap it, and later mapping lookups and drag case-sensitivity
   * checks read the new value.
   */
  private WebServerConfig myServer;

  public ServerTree() {
    // With a null project and server, only the selection-based keys in getData can produce values.
    this (null, null);
  }

  public ServerTree(@Nullable final Project project, @Nullable final WebServerConfig server) {
    myProject = project;
    myServer = server;
    // Registers once per instance, so a tree built in headless mode never gets drag support later.
    enableDnD();
  }

  public void setServer(@Nullable final WebServerConfig server) {
    myServer = server;
  }

  @Override
  @Nullable
  public Object getData(@NonNls String dataId) {
    // These five keys need only the tree, so they are answered before the project and server
    // checks below.
    if (WebDeploymentDataKeys.REMOTE_ITEMS.is(dataId)) {
      return getSelectedFileObjects();
    }
    if (WebDeploymentDataKeys.SERVER_TREE.is(dataId)) {
      return this;
    }
    if (WebDeploymentDataKeys.SERVER_CONFIG.is(dataId)) {
      return myServer;
    }
    if (WebDeploymentDataKeys.SERVER_NODES.is(dataId)) {
      return getSelectedNodes();
    }
    if (WebDeploymentDataKeys.REMOTE_CONNECTION.is(dataId)) {
      // The root's user object is cast to ServerTreeNode, so the model root must carry one.
      final ServerTreeNode rootNode = (ServerTreeNode)((DefaultMutableTreeNode)getModel().getRoot()).getUserObject();
      return rootNode.getOpenRemoteConnection();
    }

    // Every key past this point maps remote items to local files, which needs both the project and
    // the server.
    if (myServer == null || myProject == null)
      return null;
    if (myProject.isDisposed() || myProject.isDefault())
      return null;

    if (PlatformDataKeys.NAVIGATABLE_ARRAY.is(dataId)) {
      final Collection<Navigatable> result = new ArrayList<>();
      // The result can be shorter than the selection, because items with no mapping or with no
      // existing local file add nothing.
      for (VirtualFile vFile : getMappedLocalItems()) {
        result.add(new OpenFileDescriptor(myProject, vFile));
      }
      return result.toArray(new Navigatable[result.size()]);
    }
    if (PlatformDataKeys.NAVIGATABLE.is(dataId)) {
      VirtualFile[] files = getMappedLocalItems();
      // Only the first mapped file is used; if nothing maps, the result is null and not an empty
      // descriptor.
      return files.length > 0 ? new OpenFileDescriptor(myProject, files[0]) : null;
    }
    if (WebDeploymentDataKeys.MAPPED_LOCAL_ITEMS.is(dataId)) {
      return getMappedLocalItems();
    }
    if (SelectInContext.DATA_KEY.is(dataId)) {
      VirtualFile[] files = getMappedLocalItems();
      return files.length > 0 ? new SelectInContextImpl(myProject, files[0]) : null;
    }
    if (PlatformDataKeys.DELETE_ELEMENT_PROVIDER.is(dataId)) {
      return new ServerItemsDeleteProvider();
    }
    if (PlatformDataKeys.CUT_PROVIDER.is(dataId)) {
      return myCopyPasteSupport.getCutProvider();
    }
    if (PlatformDataKeys.PASTE_PROVIDER.is(dataId)) {
      return myCopyPasteSupport.getPasteProvider();
    }
    return null;
  }

  private ServerTreeNode[] getSelectedNodes() {
    List<ServerTreeNode> result = new ArrayList<>();
    final TreePath[] treePaths = getSelectionModel().getSelectionPaths();
    // getSelectionPaths returns null, not an empty array, when nothing is selected.
    if (treePaths == null) {
      return new ServerTreeNode[0];
    } 
    for (TreePath treePath : treePaths) {
      final ServerTreeNode serverTreeNode = getServerTreeNode(treePath);
      // Rows whose user object is not a ServerTreeNode are dropped silently.
      if (serverTreeNode != null) {
        result.add(serverTreeNode);
      }
    }
    return result.toArray(new ServerTreeNode[result.size()]);
  }

  @Nullable
  public static ServerTreeNode getServerTreeNode(TreePath treePath) {
    // The last path component must be a DefaultMutableTreeNode, or the cast throws.
    final Object o = ((DefaultMutableTreeNode)treePath.getLastPathComponent()).getUserObject();
    return o instanceof ServerTreeNode ? (ServerTreeNode)o : null;
  }

  private FileObject[] getSelectedFileObjects() {
    List<FileObject> result = new ArrayList<>();

    for (ServerTreeNode node : getSelectedNodes()) {
      final FileObject fileObject = node.getFileObject();
      // Selected nodes that have no file object are left out, so the array can be shorter than
      // getSelectedNodes.
      if (fileObject != null) {
        result.add(fileObject);
      }
    }

    return result.toArray(new FileObject[result.size()]);
  }

  private VirtualFile[] getMappedLocalItems() {
    // getData calls this only after its null check on myServer, which keeps this assertion true.
    assert myServer != null;
    List<VirtualFile> result = new ArrayList<>();
    for (FileObject deployedItem : getSelectedFileObjects()) {
      DeploymentPathMapping mapping = PublishConfig.getInstance(myProject).getNearestMappingDeploy2Local(deployedItem, false, myServer);
      // Remote items outside every deployment mapping are skipped.
      if (mapping == null) continue;
      String localPath = mapping.mapToLocalPath(deployedItem.getName(), myServer);
      // Paths that do not resolve to an existing local file are skipped.
      VirtualFile vFile = LocalFileSystem.getInstance().findFileByPath(localPath);
      if (vFile != null) {
        result.add(vFile);
      }
    }
    return result.toArray(new VirtualFile[result.size()]);
  }

  /**
   * Points the Select In action at one local file, which also serves as the selector inside the
   * file; it supplies no editor provider.
   */
  private static class SelectInContextImpl implements SelectInContext {
    private final Project myProject;
    private final VirtualFile myFile;

    private SelectInContextImpl(Project project, VirtualFile file) {
      myProject = project;
      myFile = file;
    }

    @NotNull
    @Override
    public Project getProject() {
      return myProject;
    }

    @Override
    @NotNull
    public VirtualFile getVirtualFile() {
      return myFile;
    }

    @Override
    public Object getSelectorInFile() {
      return myFile;
    }

    @Override
    public FileEditorProvider getFileEditorProvider() {
      return null;
    }
  }

  private void enableDnD() {
    // In a headless environment nothing is registered, so the tree neither starts nor accepts
    // drags.
    if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
      DnDManager.getInstance().registerTarget(new MyDnDTarget(), this);
      DnDManager.getInstance().registerSource(new MyDnDSource(), this);
    }
  }

  public class MyDnDSource implements DnDSource {
    @Override
    public boolean canStartDragging(final DnDAction action, final Point dragOrigin) {
      // getComponentAt returns a child when one lies at the point, so a drag starts only when the
      // press lands on the tree itself.
      if (ServerTree.this != getComponentAt(dragOrigin)) return false;
      return RemoteMoveProvider.canStartMoving(getSelectedNodes());
    }

    @Override
    public DnDDragStartBean startDragging(final DnDAction action, final Point dragOrigin) {
      // The selected nodes are wrapped together with the server's case-sensitivity setting before
      // their remote paths are gathered; this path list is the payload that MyDnDTarget casts
      // back.
      final Collection<ServerTreeNode> nodes = new DistinctRootsCollections.ServerTreeNodes(getSelectedNodes(), myServer.isCaseSensitive());
      final Collection<WebServerConfig.RemotePath> paths = new ArrayList<>();
      for (ServerTreeNode node : nodes) {
        paths.add(node.getPath());
      }
      return new DnDDragStartBean(paths, dragOrigin);
    }

    @Override
    public Pair<Image, Point> createDraggedImage(final DnDAction action, final Point dragOrigin) {
      return null;
    }

    @Override
    public void dragDropEnd() {
    }

    @Override
    public void dropActionChanged(final int gestureModifiers) {
    }

  }

  public class MyDnDTarget implements DnDTarget {

    @Override
    public boolean update(final DnDEvent aEvent) {
      // A drop is offered only when the event is handled by this same tree, so drags from other
      // components are refused.
      boolean dropPossible = ServerTree.this == aEvent.getHandlerComponent();
      if (dropPossible) {
        Point point = aEvent.getPointOn(ServerTree.this);
        // getClosestPathForLocation picks the nearest row, so a drop below the last row targets
        // that last row.
        final TreePath targetPath = getClosestPathForLocation(point.x, point.y);
        ServerTreeNode targetNode = getServerTreeNode(targetPath);
        if (targetNode == null) {
          dropPossible = false;
        }
        else if (!RemoteMoveProvider.isTargetValid((Collection<WebServerConfig.RemotePath>)aEvent.getAttachedObject(),
                                                   targetNode.getPath(), myServer.isCaseSensitive())) {
          dropPossible = false;
        }
      }
      // The hint text follows the final verdict: a move prompt when the drop is allowed, otherwise
      // the refusal message.
      aEvent.setDropPossible(dropPossible,
                             dropPossible ? WDBundle.message("move.selected.files.here") : WDBundle.message("can.t.move.folder.into.its.descendant.folder"));
      return false;
    }

    @Override
    public void drop(final DnDEvent aEvent) {
      Point point = aEvent.getPointOn(ServerTree.this);
      final TreePath treePath = getClosestPathForLocation(point.x, point.y);
      ServerTreeNode targetNode = getServerTreeNode(treePath);
      final Collection<WebServerConfig.RemotePath> sourcePaths = (Collection<WebServerConfig.RemotePath>)aEvent.getAttachedObject();
      // The dragged paths are resolved back to this tree's nodes; if none resolve, the drop does
      // nothing.
      final Collection<ServerTreeNode> nodeCollection = RemoteMoveProvider.getServerNodes(sourcePaths, ServerTree.this);
      if (nodeCollection.isEmpty()) return;
      RemoteMoveProvider.performPaste(nodeCollection, targetNode, ServerTree.this, myProject, myServer);
    }

    @Override
    public void cleanUpOnLeave() {
    }

    @Override
    public void updateDraggedImage(final Image image, final Point dropPoint, final Point imageOffset) {
    }

  }
}
