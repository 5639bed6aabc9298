/*
 * Provides DistinctRootsCollection variants for VFS file objects, IDE virtual files,
 * system-independent path strings, remote-browser tree nodes and remote paths. Each variant
 * supplies only the ancestor test the base collection uses to drop entries lying under another
 * entry. The three variants built on path strings call DeploymentPathUtils.isAncestor with a
 * case-sensitivity flag fixed at construction.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.DistinctRootsCollection;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.vfs.FileObject;
import org.jetbrains.annotations.NotNull;

public abstract class DistinctRootsCollections {
  public static class FileObjects extends DistinctRootsCollection<FileObject> {

    public FileObjects(FileObject[] collection) {
      super(collection);
    }

    @Override
    protected boolean isAncestor(@NotNull FileObject ancestor, @NotNull FileObject fileObject) {
      // Compares the VFS names rather than the file objects themselves.
      return ancestor.getName().isAncestor(fileObject.getName());
    }
  }

  public static class VirtualFiles extends DistinctRootsCollection<VirtualFile> {
    public VirtualFiles(VirtualFile[] collection) {
      super(collection);
    }

    public VirtualFiles(Collection<VirtualFile> collection) {
      super(collection);
    }

    @Override
    protected boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file) {
      // With strict set to false, a file counts as its own ancestor.
      return VfsUtilCore.isAncestor(ancestor, file, false);
    }
  }

  public static class SystemIndependentPaths extends DistinctRootsCollection<String> {
    private final boolean myCaseSensitive;

    /**
     * The case flag is assigned before any element is added, because each add consults isAncestor;
     * this is why the collection constructor calls addAll after the assignment instead of passing
     * the collection to super.
     */
    public SystemIndependentPaths(boolean caseSensitive) {
      myCaseSensitive = caseSensitive;
    }

    public SystemIndependentPaths(Collection<String> collection, boolean caseSensitive) {
      myCaseSensitive = caseSensitive;
      addAll(collection);
    }

    @Override
    protected boolean isAncestor(@NotNull String ancestor, @NotNull String path) {
      return DeploymentPathUtils.isAncestor(ancestor, path, myCaseSensitive);
    }
  }

  public static class ServerTreeNodes extends DistinctRootsCollection<ServerTreeNode> {
    private final boolean myCaseSensistive;

    /**
     * The flag is set before addAll for the same reason as in SystemIndependentPaths.
     */
    public ServerTreeNodes(ServerTreeNode[] nodes, boolean caseSensistive) {
      myCaseSensistive = caseSensistive;
      addAll(Arrays.asList(nodes));
    }

    @Override
    protected boolean isAncestor(@NotNull ServerTreeNode ancestor, @NotNull ServerTreeNode node) {
      // Nodes are compared by the path strings of their remote paths.
      return DeploymentPathUtils.isAncestor(ancestor.getPath().path, node.getPath().path, myCaseSensistive);
    }
  }

  public static class RemotePaths extends DistinctRootsCollection<WebServerConfig.RemotePath> {
    private final boolean myCaseSensitive;

    /**
     * Starts empty; elements are added later through the base collection.
     */
    public RemotePaths(boolean caseSensitive) {
      myCaseSensitive = caseSensitive;
    }

    @Override
    protected boolean isAncestor(@NotNull WebServerConfig.RemotePath ancestor, @NotNull WebServerConfig.RemotePath path) {
      return DeploymentPathUtils.isAncestor(ancestor.path, path.path, myCaseSensitive);
    }
  }
}
