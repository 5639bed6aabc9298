/*
 * Provides cut and paste of remote paths in a server browser tree, using the IDE clipboard. Cut
 * collapses the selected nodes to distinct roots and stores their paths, display strings and
 * server id in a Transferable that offers a JVM-local object flavor and a plain-text flavor. Paste
 * reads that object back and checks that it came from the same server and that exactly one valid
 * target is selected. It then hands the move to RemoteMoveProvider and replaces the clipboard with
 * an empty string. RemoteHostCopyPasteListener refreshes the parents of affected nodes whenever
 * the clipboard content changes. Copy has no provider.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.ide.CopyPasteSupport;
import com.intellij.ide.CopyProvider;
import com.intellij.ide.CutProvider;
import com.intellij.ide.PasteProvider;
import com.intellij.ide.util.treeView.AbstractTreeUpdater;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ClassLoaderUtil;
import com.intellij.openapi.util.ThrowableComputable;
import com.jetbrains.plugins.webDeployment.DistinctRootsCollections;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTree;

import org.jetbrains.annotations.Nullable;

public class MoveCopyPasteSupport implements CopyPasteSupport {

  /**
   * Shared flavor that identifies a CopiedPathsInfo payload; every check against it compares by
   * reference.
   */
  private static final DataFlavor DATA_FLAVOR;

  static {
    try {
      // The flavor is built under the class loader of CopiedPathsInfo so DataFlavor can load the
      // class named in the MIME type. If it cannot, the exception is rethrown and class
      // initialization fails.
      DATA_FLAVOR = ClassLoaderUtil.runWithClassLoader(CopiedPathsInfo.class.getClassLoader(), new ThrowableComputable<DataFlavor, ClassNotFoundException>() {
        public DataFlavor compute() throws ClassNotFoundException {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + CopiedPathsInfo.class.getName());
        }
      });

    }
    catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }


  public CutProvider getCutProvider() {
    return new MyCutProvider();
  }

  public CopyProvider getCopyProvider() {
    // Only cut and paste are supported, so there is no copy provider.
    return null;
  }

  public PasteProvider getPasteProvider() {
    return new MyPasteProvider();
  }

  public static class  TreePathsTransferable implements Transferable {

    private final CopiedPathsInfo myInfo;


    /**
     * The three arguments are kept by reference inside a new CopiedPathsInfo.
     */
    public TreePathsTransferable(String id, Collection<WebServerConfig.RemotePath> paths, Collection<String> presentablePaths) {
      myInfo = new CopiedPathsInfo(id, paths, presentablePaths);
    }

    public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[]{DATA_FLAVOR, DataFlavor.stringFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
      // Flavors match by identity, so only the shared DATA_FLAVOR instance and
      // DataFlavor.stringFlavor are accepted.
      return (DATA_FLAVOR == flavor) || DataFlavor.stringFlavor == flavor;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      if (flavor == DATA_FLAVOR) return myInfo;
      else if (DataFlavor.stringFlavor == flavor) {
        // The text flavor lists each display path followed by a newline, so ["/a", "/b"] becomes
        // "/a\n/b\n". A null or empty list yields "".
        if (myInfo.getPresentablePaths() != null && !myInfo.getPresentablePaths().isEmpty()) {
          final StringBuilder sb = new StringBuilder();
          for (String presentablePath : myInfo.getPresentablePaths()) {
            sb.append(presentablePath);
            sb.append("\n");
          }
          return sb.toString();
        } else return "";
      }
      throw new UnsupportedFlavorException(flavor);
    }
  }


  /**
   * Clipboard payload: the server id and the remote paths, held as given with no copying.
   */
  public static class CopiedPathsInfo {
    private final String myServerId;
    private final Collection<WebServerConfig.RemotePath> myPaths;
    private final Collection<String> myPresentablePaths;


    public CopiedPathsInfo(String serverId, Collection<WebServerConfig.RemotePath> paths, Collection<String> presentablePaths) {
      myPaths = paths;
      myServerId = serverId;
      myPresentablePaths = presentablePaths;
    }

    public Collection<WebServerConfig.RemotePath> getPaths() {
      return myPaths;
    }


    public String getServerId() {
      return myServerId;
    }


    public Collection<String> getPresentablePaths() {
      return myPresentablePaths;
    }
  }

  private static class MyCutProvider implements CutProvider {

    public void performCut(DataContext dataContext) {
      // Assumes the context supplies both selected nodes and a server config; a missing config
      // would throw here.
      ServerTreeNode[] nodes = WebDeploymentDataKeys.SERVER_NODES.getData(dataContext);
      WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(dataContext);
      final String id = server.getId();

      // Nested selections are reduced to their topmost nodes, comparing paths with the server's
      // case sensitivity.
      final Collection<ServerTreeNode> roots = new DistinctRootsCollections.ServerTreeNodes(nodes, server.isCaseSensitive());
      final Collection<WebServerConfig.RemotePath> paths = new ArrayList<WebServerConfig.RemotePath>();
      final Collection<String> presentablePaths = new ArrayList<String>();
      for (ServerTreeNode selectedNode : roots) {
        paths.add(selectedNode.getPath());
        presentablePaths.add(server.getPresentablePath(selectedNode.getPath()));
      }
      CopyPasteManager.getInstance().setContents(new TreePathsTransferable(id, paths, presentablePaths));
    }


    public boolean isCutEnabled(DataContext dataContext) {
      // Enabling depends only on whether RemoteMoveProvider accepts the selected nodes as movable.
      return RemoteMoveProvider.canStartMoving(WebDeploymentDataKeys.SERVER_NODES.getData(dataContext));
    }

    public boolean isCutVisible(DataContext dataContext) {
      return true;
    }
  }

  private static class MyPasteProvider implements PasteProvider {


    public void performPaste(final DataContext dataContext) {
      final ServerTree tree = WebDeploymentDataKeys.SERVER_TREE.getData(dataContext);
      final Project project = PlatformDataKeys.PROJECT.getData(dataContext);
      WebServerConfig serverConfig = WebDeploymentDataKeys.SERVER_CONFIG.getData(dataContext);
      // The first selected node is the target; isPasteEnabled only allows paste when exactly one
      // node is selected.
      final ServerTreeNode targetNode = WebDeploymentDataKeys.SERVER_NODES.getData(dataContext)[0];

      final Collection<WebServerConfig.RemotePath> remoteSourcePaths = getCopiedPathsInfo().getPaths();
      // Stored paths are resolved to nodes currently in this tree; if none are found, nothing is
      // moved.
      final Collection<ServerTreeNode> nodeCollection = RemoteMoveProvider.getServerNodes(remoteSourcePaths, tree);
      if (nodeCollection.isEmpty()) {
        return;
      }
      RemoteMoveProvider.performPaste(nodeCollection, targetNode, tree, project, serverConfig);

      // The clipboard is overwritten with an empty string so the same cut cannot be pasted twice.
      CopyPasteManager.getInstance().setContents(new StringSelection(""));
    }


    public boolean isPastePossible(DataContext dataContext) {
      return isPasteEnabled(dataContext);
    }

    public boolean isPasteEnabled(DataContext dataContext) {
      final CopiedPathsInfo info = getCopiedPathsInfo();

      if (info == null) return false;
      final WebServerConfig config = WebDeploymentDataKeys.SERVER_CONFIG.getData(dataContext);
      // Paste works only on the server the paths were cut from.
      if (!config.getId().equals(info.getServerId())) return false;
      final Collection<WebServerConfig.RemotePath> remoteSourcePaths = info.getPaths();
      if (remoteSourcePaths == null || remoteSourcePaths.isEmpty()) return false;
      final ServerTreeNode[] treeNodes = WebDeploymentDataKeys.SERVER_NODES.getData(dataContext);
      // Zero or several selected targets disable paste.
      if (treeNodes != null && treeNodes.length == 1) {
        return RemoteMoveProvider.isTargetValid(remoteSourcePaths, treeNodes[0].getPath(), config.isCaseSensitive());
      }
      return false;
    }
  }

  @Nullable
  private static CopiedPathsInfo getCopiedPathsInfo() {
    return getCopiedPathsInfo(CopyPasteManager.getInstance().getContents());
  }

  @Nullable
  public static CopiedPathsInfo getCopiedPathsInfo(Transferable transferable) {
    // Returns null for a null transferable, an unsupported flavor, or a retrieval failure.
    if (transferable != null && transferable.isDataFlavorSupported(DATA_FLAVOR)) {
      try {
        return (CopiedPathsInfo)transferable.getTransferData(DATA_FLAVOR);
      }
      catch (UnsupportedFlavorException e) {
        return null;
      }
      catch (IOException e) {
        return null;
      }
    }
    return null;
  }




  public static class RemoteHostCopyPasteListener implements CopyPasteManager.ContentChangedListener {
    
    private final AbstractTreeUpdater myUpdater;
    private final JTree myTree;


    public RemoteHostCopyPasteListener(AbstractTreeUpdater updater, JTree tree) {
      this.myUpdater = updater;
      myTree = tree;
    }

    public void contentChanged(Transferable oldTransferable, Transferable newTransferable) {
      // Both transferables are processed, so nodes leaving the clipboard and nodes entering it are
      // both refreshed.
      updateByTransferable(oldTransferable);
      updateByTransferable(newTransferable);
    }

    private void updateByTransferable(Transferable t) {
      CopiedPathsInfo info = getCopiedPathsInfo(t);
      if (info == null) {
        return;
      }
      // Paths not currently present in the tree give no nodes and cause no update.
      Collection<ServerTreeNode> nodes = RemoteMoveProvider.getServerNodes(info.getPaths(), myTree);

      for (ServerTreeNode serverTreeNode : nodes) {
        // The parent's subtree is queued for update rather than only the node itself.
        myUpdater.addSubtreeToUpdateByElement(serverTreeNode.getParent());
      }
    }



  }

}
